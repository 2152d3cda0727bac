/*
 * Describes a downloadable file: download path, key type, encrypted size and MD5, upload time,
 * file type, file key and a plain md5. When read with Gson, each field is filled from the JSON key
 * named in its @SerializedName, or from its own field name where there is none.
 */
package com.nordevan.pellaro.model;

import com.google.gson.annotations.SerializedName;

/**
 * 文件下载实体类
 */
public class DownloadFileInfo {

    /**
     * This field has no annotation, so Gson reads the key "file_id" as spelled here; renaming the
     * field would change the expected key.
     */
    private String file_id;
    /**
     * Renaming path does not affect parsing, because the JSON key is fixed to download_path.
     */
    @SerializedName(value = "download_path")
    private String path;
    @SerializedName(value = "ktype")
    private int ktype;
    @SerializedName(value = "encrypt_total_size")
    private long encryptTotalSize;
    @SerializedName(value = "upload_time")
    private long uploadTime;
    @SerializedName(value = "encrypt_md5")
    private String encryptMd5;
    @SerializedName(value = "file_type")
    private int fileType;
    @SerializedName(value = "file_key")
    private String fileKey;
    /**
     * Also unannotated, so it maps to a "md5" key; it is separate from encryptMd5, which comes
     * from "encrypt_md5".
     */
    private String md5;

    public String getEncryptMd5() {
        return encryptMd5;
    }

    public long getEncryptTotalSize() {
        return encryptTotalSize;
    }

    public String getFileKey() {
        return fileKey;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFile_id() {
        return file_id;
    }

    public int getKtype() {
        return ktype;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setEncryptMd5(String encryptMd5) {
        this.encryptMd5 = encryptMd5;
    }

    public void setEncryptTotalSize(long encryptTotalSize) {
        this.encryptTotalSize = encryptTotalSize;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setKtype(int ktype) {
        this.ktype = ktype;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
