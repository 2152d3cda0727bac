package com.nordevan.pellaro.event;

/** The list of cloud drive uploads changed (new uploads queued): screens reload their file list. */
public class CloudDiskUploadRefreshEvent {
    private String groupId;

    public CloudDiskUploadRefreshEvent() {
    }

    public CloudDiskUploadRefreshEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() { return groupId; }
}
