/*
 * Event with public fields for a group, a member and that member's admin level.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when a member's admin level in a group changed.
 */
public class AdminLevelEvent {

    public String groupId;
    public String groupCode;
    public String userId;
    public String userCode;
    public int adminLevel;

    /**
     * Leaves every field null or 0, so the poster must assign the public fields itself.
     */
    public AdminLevelEvent() {
    }

    /**
     * Sets only groupId, userId and adminLevel, so groupCode and userCode stay null unless
     * assigned directly.
     */
    public AdminLevelEvent(String groupId, String userId, int adminLevel) {
        this.groupId = groupId;
        this.userId = userId;
        this.adminLevel = adminLevel;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public int getAdminLevel() {
        return adminLevel;
    }

}
