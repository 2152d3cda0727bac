package com.nordevan.pellaro.event;

/**
 * Carries a group code (bulletin list refresh).
 */
public class GroupCodeEvent {

    public String groupId;

    public GroupCodeEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupCode() {
        return groupId;
    }

}
