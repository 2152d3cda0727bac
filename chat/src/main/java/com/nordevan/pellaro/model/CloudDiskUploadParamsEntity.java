/*
 * Parameter holder for a cloud-disk file upload. It carries the local path of the file to decrypt,
 * the group, parent directory and file ids, and an int code for the file's source. It only stores
 * these values; nothing is checked or derived.
 */
package com.nordevan.pellaro.model;

/**
 * Description: 云盘文件上传参数
 */
public class CloudDiskUploadParamsEntity {
    /**待解密的文件本地路径*/
    private String localDecryptUri;
    /**群组ID*/
    private String groupId;
    /**父目录ID*/
    private String parentId;
    /**文件ID*/
    private String fileId;
    /**文件来源*/
    private int fileFrom;

    public int getFileFrom() {
        return fileFrom;
    }

    public String getFileId() {
        return fileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLocalDecryptUri() {
        return localDecryptUri;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * fileFrom is an unchecked int code and stays 0 until this setter is called.
     */
    public void setFileFrom(int fileFrom) {
        this.fileFrom = fileFrom;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLocalDecryptUri(String localDecryptUri) {
        this.localDecryptUri = localDecryptUri;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
