package com.nordevan.pellaro.event;

/**
 * Progress of a cloud drive upload. State: 1 uploading, 2 paused, 3 failed, 4 done (newFileId = the id the server
 * gave). forwardInfo is set when the file is to be forwarded to a chat once uploaded.
 */
public class CloudDiskUploadEvent {
    private String fileId;
    private String newFileId;
    private int state;
    private long finishedSize;
    private long totalSize;
    private String gcode;
    private String forwardInfo;

    public CloudDiskUploadEvent() {
    }

    public CloudDiskUploadEvent(String fileId, String newFileId, int state, long finishedSize, long totalSize, String gcode) {
        this.fileId = fileId;
        this.newFileId = newFileId;
        this.state = state;
        this.finishedSize = finishedSize;
        this.totalSize = totalSize;
        this.gcode = gcode;
    }

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getNewFileId() { return newFileId; }
    public void setNewFileId(String newFileId) { this.newFileId = newFileId; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public long getFinishedSize() { return finishedSize; }
    public void setFinishedSize(long finishedSize) { this.finishedSize = finishedSize; }
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public String getGcode() { return gcode; }
    public void setGcode(String gcode) { this.gcode = gcode; }
    public String getForwardInfo() { return forwardInfo; }
    public void setForwardInfo(String forwardInfo) { this.forwardInfo = forwardInfo; }
}
