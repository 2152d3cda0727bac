/*
 * Reports one member added to or removed from a group, with the group and the user involved.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when a group's membership changed (type 1 = added, 2 = removed).
 */
public class GroupChangeEvent {

    public int type;
    public String groupId;
    /**
     * groupCode is a copy of groupId made by the three-argument constructor. The no-argument form
     * leaves both null and type 0.
     */
    public String groupCode;
    public String userCode;

    public GroupChangeEvent() {
    }

    public GroupChangeEvent(int type, String groupId, String userCode) {
        this.type = type;
        this.groupId = groupId;
        this.groupCode = groupId;
        this.userCode = userCode;
    }

    public int getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getUserCode() {
        return userCode;
    }

}
