/*
 * Parameter holder for a cloud-disk file download: the group id and the id of the file to fetch,
 * set and read through plain accessors.
 */
package com.nordevan.pellaro.model;

/**
 * Description: 云盘文件下载参数
 */
public class CloudDiskDownloadParamsEntity {
    /**
     * 群组ID
     */
    private String groupId;
    /**
     * 要下载的文件ID
     */
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
