/*
 * Describes one cloud-drive file. @SerializedName maps server keys (upload_code, download_path,
 * father_id, md5, size, type_id, rtime) onto local names, and other fields hold encryption
 * details, local paths, a selection flag and transfer state. calculateProgress derives a whole
 * percentage from finished_size over origin_file_size. The getReplaced accessors return the local
 * paths passed through EmotionImagePathUtil.replacePath without changing the stored fields. There
 * is no explicit serialVersionUID, so the JVM derives one from the class shape, and any field
 * change alters it.
 */
package com.nordevan.pellaro.database.biz.pojo;

import com.nordevan.pellaro.utils.EmotionImagePathUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文件菜单
 */
public class CloudDrivePojo implements Serializable {

    /**
     * 发送人账号
     */
    @SerializedName(value = "upload_code")
    private String sender_code;

    /**
     * 云盘文件表
     * 关联群id字段
     */
    private String group_id;

    /**
     * 下载路径
     */
    @SerializedName(value = "download_path")
    private String file_url;

    /**
     * 文件id
     */
    private String file_id;

    /**
     * 上级文件夹Id，如果为空则为根文件夹
     */
    @SerializedName(value = "father_id")
    private String parent_file_id;

    /**
     * 文件名称
     */
    private String file_name;

    /**
     * md5
     */
    @SerializedName(value = "md5")
    private String md5;

    /**
     * 文件大小
     */
    @SerializedName(value = "size")
    private long origin_file_size;
    /**
     * 加密文件的MD5
     */
    private String encrypt_md5;
    /**
     * 加密文件总大小
     */
    private long encrypt_total_size;
    /**
     * 文件类型
     */
    @SerializedName(value = "type_id")
    private int file_type;
    /**
     * 文件密钥
     */
    private String file_key;
    /**
     * 加密算法类型
     */
    private int ktype;
    /**
     * 本地加密路径
     */
    private String local_encrypt_uri;
    /**
     * 本地解密路径
     */
    private String local_decrypt_uri;
    /**
     * 发送文件的来源
     * 默认1： 来自网盘的文件
     * 2：来自消息发送表的文件
     * 3：来自转发的文件（用于表情包）
     * 4：来自好友备份的文件
     *
     * 查询的时候使用
     */
    private int file_from;


    /**
     * Filled from the server key rtime; no unit is applied here.
     */
    @SerializedName(value = "rtime")
    private long upload_time;

    /**
     * Selection state that defaults to false and changes only through setSelect; calculateProgress
     * does not read it.
     */
    private boolean isSelect;


    /**
     * 上传文件的分片大小
     */
    private int chunk_size;





    /**
     * 文件状态
     */
    private int file_state;
    /**
     * 已经下载或上传的文件大小
     */
    private long finished_size;

    /**
     * 下载状态
     */
    private int downloadState;

    /**
     * 上传状态
     */
    private int upload_state;


    /**
     * 根据上传或下载的进度，计算百分比，用于显示进度。
     */
    public long calculateProgress() {
        // Integer percentage of origin_file_size that has been transferred. A size of 0 returns 0
        // and avoids an ArithmeticException. For example, 512 of 2048 bytes gives 51200 / 2048 =
        // 25. The value is not clamped, so finished_size above the size yields more than 100.
        long progress;
        if (origin_file_size == 0) {
            progress = 0;
        } else {
            // Multiplying before dividing keeps precision: 1 of 3 bytes gives 100 / 3 = 33, while
            // dividing first would give 0.
            progress = finished_size * 100 / origin_file_size;
        }
        return progress;
    }


    /**
     * Filled from the JSON key upload_code.
     */
    public String getSender_code() {
        return sender_code;
    }

    public void setSender_code(String sender_code) {
        this.sender_code = sender_code;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Filled from the JSON key download_path.
     */
    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getParent_file_id() {
        return parent_file_id;
    }

    public void setParent_file_id(String parent_file_id) {
        this.parent_file_id = parent_file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Filled from the JSON key size, and used as the divisor in calculateProgress.
     */
    public long getOrigin_file_size() {
        return origin_file_size;
    }

    public void setOrigin_file_size(long origin_file_size) {
        this.origin_file_size = origin_file_size;
    }

    /**
     * Filled from the JSON key type_id.
     */
    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public int getKtype() {
        return ktype;
    }

    public void setKtype(int ktype) {
        this.ktype = ktype;
    }

    public String getLocal_encrypt_uri() {
        return local_encrypt_uri;
    }

    public void setLocal_encrypt_uri(String local_encrypt_uri) {
        this.local_encrypt_uri = local_encrypt_uri;
    }

    public String getLocal_decrypt_uri() {
        return local_decrypt_uri;
    }

    public void setLocal_decrypt_uri(String local_decrypt_uri) {
        this.local_decrypt_uri = local_decrypt_uri;
    }

    public int getFile_from() {
        return file_from;
    }

    public void setFile_from(int file_from) {
        this.file_from = file_from;
    }

    public long getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(long upload_time) {
        this.upload_time = upload_time;
    }

    public int getChunk_size() {
        return chunk_size;
    }

    public void setChunk_size(int chunk_size) {
        this.chunk_size = chunk_size;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getEncrypt_md5() {
        return encrypt_md5;
    }

    public void setEncrypt_md5(String encrypt_md5) {
        this.encrypt_md5 = encrypt_md5;
    }

    public long getEncrypt_total_size() {
        return encrypt_total_size;
    }

    public void setEncrypt_total_size(long encrypt_total_size) {
        this.encrypt_total_size = encrypt_total_size;
    }

    public int getFile_state() {
        return file_state;
    }

    public void setFile_state(int file_state) {
        this.file_state = file_state;
    }

    /**
     * The numerator of calculateProgress; setting it changes the next computed percentage.
     */
    public long getFinished_size() {
        return finished_size;
    }

    public void setFinished_size(long finished_size) {
        this.finished_size = finished_size;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getUpload_state() {
        return upload_state;
    }


    public void setUpload_state(int upload_state) {
        this.upload_state = upload_state;
    }

    /**
     * Returns the stored decrypt path after replacePath; getLocal_decrypt_uri returns it
     * unchanged.
     */
    public String getReplacedLocal_decrypt_uri() {
        return EmotionImagePathUtil.replacePath(local_decrypt_uri);
    }

    /**
     * Same as the decrypt variant, but for the encrypted local path.
     */
    public String getReplacedLocal_encrypt_uri() {
        return EmotionImagePathUtil.replacePath(local_encrypt_uri);
    }
}
