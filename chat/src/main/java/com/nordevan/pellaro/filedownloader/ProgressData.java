/*
 * Holds one transfer's progress as a serializable value: the total and finished byte counts plus
 * the source url and local path, with plain getters and setters. Both counts start at 0 and both
 * strings start empty rather than null.
 */
package com.nordevan.pellaro.filedownloader;

import java.io.Serializable;

/**
 * 更新进度所使用
 */
public class ProgressData implements Serializable {

    private long mTotalByteLen = 0;

    /**
     * Nothing here keeps this at or below the total; callers set both counts.
     */
    private long mFinishedByteLen = 0;

    private String url = "";

    private String localPath = "";

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public long getmFinishedByteLen() {
        return mFinishedByteLen;
    }

    public long getmTotalByteLen() {
        return mTotalByteLen;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setmFinishedByteLen(long mFinishedByteLen) {
        this.mFinishedByteLen = mFinishedByteLen;
    }

    public void setmTotalByteLen(long mTotalByteLen) {
        this.mTotalByteLen = mTotalByteLen;
    }
}
