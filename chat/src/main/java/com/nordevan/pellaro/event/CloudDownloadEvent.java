/*
 * Carries one progress or result report for a cloud drive download. The constructor stores all six
 * values, and the getters return them unchanged.
 */
package com.nordevan.pellaro.event;

/**
 * Progress / result of a cloud-drive file download.
 */
public class CloudDownloadEvent {

    /**
     * All fields are public. A listener can read or overwrite them directly and bypass the
     * getters.
     */
    public String fileId;
    public int state;
    public long finishedSize;
    public long totalSize;
    public String msg;
    public String path;

    public CloudDownloadEvent(String fileId, int state, long finishedSize, long totalSize, String msg, String path) {
        this.fileId = fileId;
        this.state = state;
        this.finishedSize = finishedSize;
        this.totalSize = totalSize;
        this.msg = msg;
        this.path = path;
    }

    public String getFileId() {
        return fileId;
    }

    public int getState() {
        return state;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getMsg() {
        return msg;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the same field as getState, so the two getters always agree.
     */
    public int getDownloadState() {
        return state;
    }

}
