package com.nordevan.pellaro.event;

/**
 * The local read state of a group's bulletin changed; carries the newest bulletin's create time.
 */
public class LocalBulletinEvent {

    private String groupId;
    private long createTime;

    public LocalBulletinEvent(String groupId, long createTime) {
        this.groupId = groupId;
        this.createTime = createTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getCreateTime() {
        return createTime;
    }
}
