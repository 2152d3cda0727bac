/*
 * Carries a group's new configuration value. getConfig and getGroupConfig return the same field.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when a group's configuration flags changed.
 */
public class GroupConfigEvent {

    public String groupId;
    public int config;

    /**
     * The single-argument form leaves groupId null, so a listener has no group id to match
     * against.
     */
    public GroupConfigEvent(int config) {
        this.config = config;
    }

    public GroupConfigEvent(String groupId, int config) {
        this.groupId = groupId;
        this.config = config;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getConfig() {
        return config;
    }

    public int getGroupConfig() {
        return config;
    }

}
