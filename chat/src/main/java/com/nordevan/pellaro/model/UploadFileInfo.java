/*
 * Maps the server's answer to a file upload: the file ID from "file_id" and a start value. The
 * status constants are not stored in any field here; they are values for callers to compare upload
 * results against.
 */
package com.nordevan.pellaro.model;

import com.google.gson.annotations.SerializedName;

public class UploadFileInfo {

    /**
     * 成功：0
     * 失败：1
     * 断点续传：2
     * 秒传：3
     * 空间不足：4
     */

    public static final int STATUS_SUCC = 0;

    public static final int STATUS_FAILED = 1;

    public static final int STATUS_UPLOAD_RESUME = 2;

    public static final int STATUS_SECOND_PASS = 3;

    public static final int STATUS_CLOUD_DISK_IS_FULL = 4;

    @SerializedName("file_id")
    private String fileId;
    /**
     * Has no SerializedName, so under Gson's default naming it binds to the key "start".
     */
    private long start;

    public String getFileId() {
        return fileId;
    }

    public long getStart() {
        return start;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setStart(long start) {
        this.start = start;
    }

}
