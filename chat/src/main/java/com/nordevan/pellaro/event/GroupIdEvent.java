/*
 * Carries a group id and, optionally, that group's mute type.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when a group's mute type changed.
 */
public class GroupIdEvent {

    public String groupId;
    public int muteType;

    /**
     * The one-argument form leaves muteType at 0, so getMuteType returns 0 for such events.
     */
    public GroupIdEvent(String groupId) {
        this.groupId = groupId;
    }

    public GroupIdEvent(String groupId, int muteType) {
        this.groupId = groupId;
        this.muteType = muteType;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getMuteType() {
        return muteType;
    }

}
