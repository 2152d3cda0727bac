/*
 * Groups the FileInfo entries of one chat message and derives message-wide state from them:
 * whether all succeeded, summed byte progress and the list of server URLs. Each method walks the
 * shared list on every call, so status and size changes on the FileInfo objects show up at once.
 * MessageTask calls these from its upload callbacks.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 绑定每条信息。方便计算进度
 */
public class MessageInfo implements Serializable {

    private static final long serialVersionUID = -4874345466704004398L;
    /**
     * The getter returns this same list, not a copy, so callers can change its contents.
     */
    List<FileInfo> mFileInfoList = new ArrayList<>();
    private boolean mIsContainOrgImg;
    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean ismIsContainOrgImg() {
        return mIsContainOrgImg;
    }

    public void setmIsContainOrgImg(boolean mIsContainOrgImg) {
        this.mIsContainOrgImg = mIsContainOrgImg;
    }

    public List<FileInfo> getmFileInfoList() {
        return mFileInfoList;
    }

    public void setmFileInfoList(List<FileInfo> mFileInfoList) {
        this.mFileInfoList = mFileInfoList;
    }



    /**
     *  全部成功
     */
    public boolean isAllSuccess() {
        // An empty list yields true, since the loop never runs.
        boolean isAllSuccess = true;
        for (int i = 0; i < mFileInfoList.size(); i++) {
            if (mFileInfoList.get(i).getmStatus() != FileInfo.UPLOAD_STATUS_SUCCESS) {
                return false;
            }
        }
        return isAllSuccess;
    }

    /**
     *  取得全部文件当前已完成大小之和（每个文件不超过其总大小）
     */
    public long getCurrentTotalFinishedSize() {
        long tempTotalFinishedSize = 0L;
        for (int i = 0; i < mFileInfoList.size(); i++) {
            long tempFinishedSize = mFileInfoList.get(i).getmCurrentFinishedSize();
            // Clamp each file to its own total, e.g. 1,200 finished of 1,000 adds 1,000, so the
            // sum never exceeds getTotalSize.
            if(tempFinishedSize>mFileInfoList.get(i).getmTotalSize()){
                tempFinishedSize = mFileInfoList.get(i).getmTotalSize();
            }
            tempTotalFinishedSize += tempFinishedSize;
        }
        return tempTotalFinishedSize;
    }

    /**
     * 取得全部上传文件总大小
     */
    public long getTotalSize() {
        long tempTotalSize = 0L;
        for (int i = 0; i < mFileInfoList.size(); i++) {
            tempTotalSize += mFileInfoList.get(i).getmTotalSize();
        }
        return tempTotalSize;
    }


    /**
     * 取到文件在服务器是的Url
     */
    public List<String> getFileListUrlInServer() {
        // Capacity 2 is only a starting size; entries follow file order and are null for files
        // with no server URL set.
        List<String> urlList = new ArrayList<>(2);
        for (int i = 0; i < mFileInfoList.size(); i++) {
            urlList.add(mFileInfoList.get(i).getmServerUrl());
        }
        return urlList;
    }

}
