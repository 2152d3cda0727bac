/*
 * Names, by its id, the group whose bulletin was deleted.
 */
package com.nordevan.pellaro.event.group;

/**
 * A group bulletin was deleted.
 */
public class DeleteBulletinEvent {

    private String groupId;

    public DeleteBulletinEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
