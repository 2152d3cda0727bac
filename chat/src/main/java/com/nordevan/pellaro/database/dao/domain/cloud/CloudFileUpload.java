/*
 * Records the upload state of one file in tb_upload, keyed by file id. It stores the chunk size,
 * bytes uploaded so far, the checksum, key and total size of the encrypted copy, a state value,
 * both local paths and ktype. The nine-argument constructor does not take ktype, so ktype stays at
 * its default of 0 unless setKtype is called. As in the download record, the getReplaced methods
 * hand back the paths passed through EmotionImagePathUtil.replacePath and leave the fields
 * unchanged.
 */
package com.nordevan.pellaro.database.dao.domain.cloud;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.utils.EmotionImagePathUtil;

@Table(name = "tb_upload")
public class CloudFileUpload {
    //编号
    @PrimaryKey(columnName = "file_id")
    private String fileid;
    //分块大小
    @Column(columnName = "chunk_size")
    private int chunk_size;
    //当前已上传大小
    @Column(columnName = "finished_size")
    private long finished_size;
    //加密后的文件校验值
    @Column(columnName = "encrypt_md5")
    private String encrypt_md5;
    @Column(columnName = "file_key")
    private String file_key;
    //加密后的总的文件大小
    @Column(columnName = "encrypt_total_size")
    private long encrypt_total_size;


    //状态
    @Column(columnName = "upload_state")
    private int upload_state;


    //已经加过密的上传路径
    @Column(columnName = "local_encrypt_uri")
    private String local_encrypt_uri;
    @Column(columnName = "local_decrypt_uri")
    private String local_decrypt_uri;

    @Column(columnName = "ktype")
    private int ktype;

    public CloudFileUpload() {
    }

    /**
     * Parameter order is state, encrypted path, decrypted path, total size, checksum, key,
     * finished size, chunk size. This differs from the field order, so positional calls must
     * follow this signature and not the field list.
     */
    public CloudFileUpload(String fileid, int upload_state, String local_encrypt_uri, String local_decrypt_uri,
                           long encrypt_total_size, String encrypt_md5, String file_key,long finished_size,
                           int chunk_size) {
        this.fileid = fileid;
        this.finished_size = finished_size;
        this.encrypt_md5 = encrypt_md5;
        this.file_key = file_key;
        this.encrypt_total_size = encrypt_total_size;
        this.local_decrypt_uri = local_decrypt_uri;
        this.local_encrypt_uri = local_encrypt_uri;
        this.upload_state=upload_state;
        this.chunk_size=chunk_size;
    }

    public int getChunk_size() {
        return chunk_size;
    }

    public String getEncrypt_md5() {
        return encrypt_md5;
    }

    public long getEncrypt_total_size() {
        return encrypt_total_size;
    }

    public String getFile_key() {
        return file_key;
    }

    public String getFileid() {
        return fileid;
    }

    public long getFinished_size() {
        return finished_size;
    }

    public int getKtype() {
        return ktype;
    }

    public String getLocal_decrypt_uri() {
        return local_decrypt_uri;
    }

    public String getLocal_encrypt_uri() {
        return local_encrypt_uri;
    }

    /**
     * Returns a transformed copy of the path; local_decrypt_uri itself is not reassigned, so
     * saving this object keeps the raw path.
     */
    public String getReplacedLocal_decrypt_uri() {
        return EmotionImagePathUtil.replacePath(local_decrypt_uri);
    }

    /**
     * Same behaviour for the encrypted path: only the returned string goes through replacePath.
     */
    public String getReplacedLocal_encrypt_uri() {
        return EmotionImagePathUtil.replacePath(local_encrypt_uri);
    }

    public int getUpload_state() {
        return upload_state;
    }

    public void setChunk_size(int chunk_size) {
        this.chunk_size = chunk_size;
    }

    public void setEncrypt_md5(String encrypt_md5) {
        this.encrypt_md5 = encrypt_md5;
    }

    public void setEncrypt_total_size(long encrypt_total_size) {
        this.encrypt_total_size = encrypt_total_size;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFinished_size(long finished_size) {
        this.finished_size = finished_size;
    }

    public void setKtype(int ktype) {
        this.ktype = ktype;
    }

    public void setLocal_decrypt_uri(String local_decrypt_uri) {
        this.local_decrypt_uri = local_decrypt_uri;
    }

    public void setLocal_encrypt_uri(String local_encrypt_uri) {
        this.local_encrypt_uri = local_encrypt_uri;
    }

    public void setUpload_state(int upload_state) {
        this.upload_state = upload_state;
    }
}
