/*
 * Records the total and uploaded byte counts of one upload as a Serializable pair. No ratio is
 * computed here; a caller dividing mUploadByteLen by mTotalByteLen must handle a zero total, which
 * is the value before setmTotalByteLen is called.
 */
package com.nordevan.pellaro.model;

import java.io.Serializable;

public class UploadFileProgress implements Serializable{

    private long mTotalByteLen;

    private long mUploadByteLen;

    public long getmTotalByteLen() {
        return mTotalByteLen;
    }

    public long getmUploadByteLen() {
        return mUploadByteLen;
    }

    public void setmTotalByteLen(long mTotalByteLen) {
        this.mTotalByteLen = mTotalByteLen;
    }

    public void setmUploadByteLen(long mUploadByteLen) {
        this.mUploadByteLen = mUploadByteLen;
    }
}
