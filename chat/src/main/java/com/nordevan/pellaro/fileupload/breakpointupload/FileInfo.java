/*
 * Holds the serializable state of one file in a block-wise resumable upload: block size and count,
 * byte totals, current block index, status and the server result. MessageInfo groups these objects
 * per chat message, sums their sizes for progress and checks their status. MessageTask wraps each
 * one in a BreakUploadTask and hands the whole MessageInfo to BreakPointCache.saveMsgInfo after
 * every block update.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import java.io.Serializable;

public class FileInfo implements Serializable {

    /**
     * Fixed so that saved instances still deserialize after compatible class changes; changing it
     * makes previously saved state unreadable.
     */
    private static final long serialVersionUID = 7269214488030413951L;
    private int mTotalBlockCount;   // 总分块数
    /**
     * Block size in bytes, 1 MiB by default (1024 * 1024 = 1,048,576); as an int it cannot exceed
     * Integer.MAX_VALUE.
     */
    private int mOneBlockSize = 1024 * 1024;
    private long mTotalSize;
    /**
     * MessageInfo caps this at mTotalSize when summing progress, so a value above the total counts
     * only as the total.
     */
    private long mCurrentFinishedSize;
    private long mFinishedSize;
    private String mFileEncryptPath;    // 文件的路径
    private String mFileId;
    /**
     * Collected in list order by MessageInfo.getFileListUrlInServer and passed to the upload
     * listener on success.
     */
    private String mServerUrl;  // 上传到服务器的信息保存


    public int getmCurrentBlockIndex() {
        return mCurrentBlockIndex;
    }

    public void setmCurrentBlockIndex(int mCurrentBlockIndex) {
        this.mCurrentBlockIndex = mCurrentBlockIndex;
    }

    /**
     * Starts at 0 and moves forward through setBlockIndexPlus.
     */
    private int mCurrentBlockIndex; // 当前分块序号


    /**
     * MessageInfo treats only SUCCESS as done, and MessageTask resubmits only ERROR files on
     * resume.
     */
    public static final int UPLOAD_STATUS_IDLE = 0;
    public static final int UPLOAD_STATUS_ING = 1;
    public static final int UPLOAD_STATUS_SUCCESS = 2;
    public static final int UPLOAD_STATUS_ERROR = 3;

    private String mRelateFileId;

    public String getmRelateFileId() {
        return mRelateFileId;
    }

    public void setmRelateFileId(String mRelateFileId) {
        this.mRelateFileId = mRelateFileId;
    }

    /**
     * New instances start IDLE; setmStatus accepts any int, and a value outside the constants is
     * neither SUCCESS nor ERROR to the checks elsewhere.
     */
    private int mStatus = UPLOAD_STATUS_IDLE;

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public String getmFileEncryptPath() {
        return mFileEncryptPath;
    }

    public void setmFileEncryptPath(String mFileEncryptPath) {
        this.mFileEncryptPath = mFileEncryptPath;
    }

    public int getmOneBlockSize() {
        return mOneBlockSize;
    }

    public void setmOneBlockSize(int mOneBlockSize) {
        this.mOneBlockSize = mOneBlockSize;
    }

    public String getmFileId() {
        return mFileId;
    }

    public void setmFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    /**
     * Advances the block index by one; the result is not compared with mTotalBlockCount here.
     */
    public void setBlockIndexPlus() {
        mCurrentBlockIndex++;
    }

    public long getmCurrentFinishedSize() {
        return mCurrentFinishedSize;
    }

    public void setmCurrentFinishedSize(long mCurrentFinishedSize) {
        this.mCurrentFinishedSize = mCurrentFinishedSize;
    }

    public String getmServerUrl() {
        return mServerUrl;
    }

    public void setmServerUrl(String mServerUrl) {
        this.mServerUrl = mServerUrl;
    }


    public long getmTotalSize() {
        return mTotalSize;
    }

    public void setmTotalSize(long mTotalSize) {
        this.mTotalSize = mTotalSize;
    }

    public int getmTotalBlockCount() {
        return mTotalBlockCount;
    }

    public void setmTotalBlockCount(int mTotalBlockCount) {
        this.mTotalBlockCount = mTotalBlockCount;
    }

    public long getmFinishedSize() {
        return mFinishedSize;
    }

    public void setmFinishedSize(long mFinishedSize) {
        this.mFinishedSize = mFinishedSize;
    }

}
