/*
 * Describes one file entry in tb_file: its key file_id, the file_id of the entry above it, a
 * content checksum, name, original size, type, upload time, state, source and a free-text
 * description. The nine-argument constructor fills every column except description, so entries
 * built that way start with a null description until setDescription is called. All other access is
 * through plain getters and setters with no checks, so any string or number, including null ids,
 * is stored as given.
 */
package com.nordevan.pellaro.database.dao.domain.cloud;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

@Table(name = "tb_file")
public class CloudFile {


    @Column(columnName = "description")
    private String description;


    /**
     * file_id is the primary key; the group and user relation records in this package carry a
     * file_id column of the same name, and parent_file_id of another entry holds a value of this
     * kind.
     */
    @PrimaryKey(columnName = "file_id")
    private String file_id;
    @Column(columnName = "parent_file_id")
    private String parent_file_id;// file_id的上一级
    /**
     * md5 is the checksum column of this entry itself; the upload and download records keep a
     * separate encrypt_md5 for the encrypted copy.
     */
    @Column(columnName = "md5")
    private String md5;
    @Column(columnName = "file_name")
    private String filename;
    /**
     * origin_file_size is a long and stands apart from the encrypt_total_size held in the upload
     * and download records, which per their own comments describe the file after encryption.
     */
    @Column(columnName = "origin_file_size")
    private long origin_file_size;
    @Column(columnName = "file_type")
    private int filetype;


    @Column(columnName = "upload_time")
    private long upload_time;//timestamp

    @Column(columnName = "file_state")
    private int file_state;

    @Column(columnName = "file_from")
    private int file_from;//文件来源


    public CloudFile() {
    }

    /**
     * Parameters follow the field order minus description, so positional calls must skip that
     * column.
     */
    public CloudFile(String file_id, String parent_file_id, String md5, String filename, long origin_file_size,
                     int filetype, long upload_time, int file_state, int file_from) {
        this.file_id = file_id;
        this.parent_file_id = parent_file_id;
        this.md5 = md5;
        this.filename = filename;
        this.origin_file_size = origin_file_size;
        this.filetype = filetype;
        this.upload_time = upload_time;
        this.file_state = file_state;
        this.file_from = file_from;
    }

    public String getDescription() {
        return description;
    }

    public int getFile_from() {
        return file_from;
    }

    public String getFile_id() {
        return file_id;
    }


    public int getFile_state() {
        return file_state;
    }

    public String getFilename() {
        return filename;
    }

    public int getFiletype() {
        return filetype;
    }

    public String getMd5() {
        return md5;
    }

    public long getOrigin_file_size() {
        return origin_file_size;
    }

    public String getParent_file_id() {
        return parent_file_id;
    }

    public long getUpload_time() {
        return upload_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFile_from(int file_from) {
        this.file_from = file_from;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setFile_state(int file_state) {
        this.file_state = file_state;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setOrigin_file_size(long origin_file_size) {
        this.origin_file_size = origin_file_size;
    }

    public void setParent_file_id(String parent_file_id) {
        this.parent_file_id = parent_file_id;
    }

    public void setUpload_time(long upload_time) {
        this.upload_time = upload_time;
    }

}
