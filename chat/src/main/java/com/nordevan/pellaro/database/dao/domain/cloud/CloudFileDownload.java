/*
 * Tracks the local download of one cloud file in tb_download, keyed by the file id. It stores a
 * state, the local paths of the encrypted and decrypted copies, the encrypted total and the part
 * already fetched, the file key and URL, the encrypted checksum and ktype. The two getReplaced
 * methods return the stored paths passed through EmotionImagePathUtil.replacePath without
 * reassigning the fields. Callers therefore choose between the raw path, which is what gets
 * stored, and the replaced form.
 */
package com.nordevan.pellaro.database.dao.domain.cloud;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.utils.EmotionImagePathUtil;

@Table(name = "tb_download")
public class CloudFileDownload {
    /**
     * Because the key is the file id, there is at most one download row per file.
     */
    @PrimaryKey(columnName = "file_id")
    private String fileid;//文件id
    @Column(columnName = "download_state")
    private int download_state;//文件下载状态
    @Column(columnName = "local_encrypt_uri")
    private String local_encrypt_uri;
    @Column(columnName = "local_decrypt_uri")
    private String local_decrypt_uri;//解密后的路径
    @Column(columnName = "encrypt_total_size")
    private long encrypt_total_size;//加密后的文件大小
    @Column(columnName = "finished_size")
    private long finished_size;//已经下载过的文件大小
    @Column(columnName = "file_key")
    private String file_key;
    @Column(columnName = "file_url")
    private String file_url;

    @Column(columnName = "encrypt_md5")
    private String encrypt_md5;//加密后的文件校验值
    @Column(columnName = "ktype")
    private int ktype;

    public CloudFileDownload() {
    }

    /**
     * Takes every column in field order, so a download whose details are all known can be created
     * in one call.
     */
    public CloudFileDownload(String fileid, int download_state, String local_encrypt_uri, String local_decrypt_uri,
                             long encrypt_total_size, long finished_size, String file_key, String file_url,
                             String encrypt_md5, int ktype) {
        this.fileid = fileid;
        this.download_state = download_state;
        this.local_encrypt_uri = local_encrypt_uri;
        this.local_decrypt_uri = local_decrypt_uri;
        this.encrypt_total_size = encrypt_total_size;
        this.finished_size = finished_size;
        this.file_key = file_key;
        this.file_url = file_url;
        this.encrypt_md5 = encrypt_md5;
        this.ktype = ktype;
    }

    public int getDownload_state() {
        return download_state;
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

    public String getFile_url() {
        return file_url;
    }

    public String getFileid() {
        return fileid;
    }

    /**
     * Read together with getEncrypt_total_size for progress: 512,000 fetched of 2,048,000 is one
     * quarter. A total of 0 has to be handled before dividing.
     */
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
     * Only the returned string goes through replacePath; local_decrypt_uri keeps its stored form,
     * so writing this object back saves the raw path.
     */
    public String getReplacedLocal_decrypt_uri() {
        return EmotionImagePathUtil.replacePath(local_decrypt_uri);
    }

    /**
     * Same as the decrypted variant: the field is left untouched and only the returned value is
     * passed through replacePath.
     */
    public String getReplacedLocal_encrypt_uri() {
        return EmotionImagePathUtil.replacePath(local_encrypt_uri);
    }

    public void setDownload_state(int download_state) {
        this.download_state = download_state;
    }

    public void setEncrypt_md5(String encrypt_md5) {
        this.encrypt_md5 = encrypt_md5;
    }

    public void setEncrypt_total_size(int encrypt_total_size) {
        this.encrypt_total_size = encrypt_total_size;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFinished_size(int finished_size) {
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
}
