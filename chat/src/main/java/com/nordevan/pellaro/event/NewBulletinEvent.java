/*
 * Announces a new bulletin in a group, with its author's user code and creation time.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when a group got a new bulletin.
 */
public class NewBulletinEvent {

    public String groupId;
    public String userCode;
    public long createTime;

    /**
     * The no-argument form leaves every field null or 0.
     */
    public NewBulletinEvent() {
    }

    public NewBulletinEvent(String groupId, String userCode, long createTime) {
        this.groupId = groupId;
        this.userCode = userCode;
        this.createTime = createTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserCode() {
        return userCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns groupId; the event has no separate group code field.
     */
    public String getGroupCode() {
        return groupId;
    }

}
