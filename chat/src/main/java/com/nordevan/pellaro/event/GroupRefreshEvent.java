/*
 * Carries one of two kinds of group refresh: a rename or member-count change through the
 * three-argument constructor, or a finished flag through the two-argument one.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when a group was renamed, changed member count, or the user was removed.
 */
public class GroupRefreshEvent {

    public String groupId;
    public String groupName;
    public int memberCount;
    public boolean finished;
    /**
     * No constructor sets removed, userCode, removeMsg or removeType. They start false or null
     * until a poster assigns them as public fields.
     */
    public boolean removed;
    public String userCode;
    public String removeMsg;
    public String removeType;

    public GroupRefreshEvent(String groupId, String groupName, int memberCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.memberCount = memberCount;
    }

    /**
     * This form leaves groupName null and memberCount 0.
     */
    public GroupRefreshEvent(boolean finished, String groupId) {
        this.finished = finished;
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getUserCode() {
        return userCode;
    }

}
