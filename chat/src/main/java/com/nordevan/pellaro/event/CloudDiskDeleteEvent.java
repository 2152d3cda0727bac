package com.nordevan.pellaro.event;

/** A cloud drive file was deleted. */
public class CloudDiskDeleteEvent {
    private String fileId;

    public CloudDiskDeleteEvent(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() { return fileId; }
}
