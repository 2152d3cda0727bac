/*
 * Holds one row of tb_cloud_drive_info, keyed by a string code, with a drive type, total and used
 * space, and a new-file count. An instance is built either empty and filled through the setters,
 * or all at once through the five-argument constructor, whose parameters follow the field order.
 * No values are checked, so used space above total or negative counts are stored as given.
 */
package com.nordevan.pellaro.database.dao.domain.cloud;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

@Table(name = "tb_cloud_drive_info")
public class CloudDriveInfo {

    /**
     * code is the primary key, so each code identifies at most one drive info row.
     */
    @PrimaryKey(columnName = "code")
    private String code;


    @Column(columnName = "drive_type")
    private int drive_type;//云盘类型


    /**
     * Both space sizes are long, so values past the int limit of 2,147,483,647 still fit, for
     * example a 10 GB total of 10,737,418,240.
     */
    @Column(columnName = "total_space_size")
    private long total_space_size;//总的空间

    @Column(columnName = "used_space_size")
    private long used_space_size;//已使用


    @Column(columnName = "new_file_count")
    private int new_file_count;//新文件数量


    public CloudDriveInfo() {
    }

    public CloudDriveInfo(String code, int drive_type, long total_space_size, long used_space_size, int new_file_count) {
        this.code = code;
        this.drive_type = drive_type;
        this.total_space_size = total_space_size;
        this.used_space_size = used_space_size;
        this.new_file_count = new_file_count;
    }

    public String getCode() {
        return code;
    }

    public int getDrive_type() {
        return drive_type;
    }

    public int getNew_file_count() {
        return new_file_count;
    }

    public long getTotal_space_size() {
        return total_space_size;
    }

    public long getUsed_space_size() {
        return used_space_size;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDrive_type(int drive_type) {
        this.drive_type = drive_type;
    }

    public void setNew_file_count(int new_file_count) {
        this.new_file_count = new_file_count;
    }

    public void setTotal_space_size(long total_space_size) {
        this.total_space_size = total_space_size;
    }

    public void setUsed_space_size(long used_space_size) {
        this.used_space_size = used_space_size;
    }
}
