/*
 * Pairs a group id with its new encryption type. Both fields are set once in the constructor and
 * only read afterward.
 */
package com.nordevan.pellaro.event;

/**
 * A group's encryption type changed.
 */
public class GroupEncryptEvent {

    private String groupId;
    private int encryptType;

    public GroupEncryptEvent(String groupId, int encryptType) {
        this.groupId = groupId;
        this.encryptType = encryptType;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getEncryptType() {
        return encryptType;
    }
}
