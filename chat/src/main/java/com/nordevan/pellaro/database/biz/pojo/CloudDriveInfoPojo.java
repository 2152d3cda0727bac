/*
 * Carries usage figures for one drive entry: its type, its code, used and total bytes, and an
 * unread file count. There is no logic; the constructor sets all five fields and the accessors
 * read and write them.
 */
package com.nordevan.pellaro.database.biz.pojo;

/**
 * 云盘信息数据模型
 */
public class CloudDriveInfoPojo {
    /*
    类型：1:IM（my_transmit_code）；2：网盘（upload_code）
     */
    private int drive_type;
    /*
   中转编号或网盘code
    */
    private String code;
    /*
    已使用空间，单位字节
    */
    private long current_size;
    /*
    总空间，单位字节
    */
    private long all_size;
    /*
    未读文件数量
    */
    private int new_file_count;

    /**
     * The argument order differs from the field order: code comes first, then drive_type. Both
     * sizes are longs, so swapping current_size and all_size compiles without error.
     */
    public CloudDriveInfoPojo(String code, int drive_type, long current_size, long all_size, int new_file_count) {
        this.code = code;
        this.drive_type = drive_type;
        this.current_size = current_size;
        this.all_size = all_size;
        this.new_file_count = new_file_count;
    }

    public int getDrive_type() {
        return drive_type;
    }

    public void setDrive_type(int drive_type) {
        this.drive_type = drive_type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    public long getAll_size() {
        return all_size;
    }

    public void setAll_size(long all_size) {
        this.all_size = all_size;
    }

    public int getNew_file_count() {
        return new_file_count;
    }

    public void setNew_file_count(int new_file_count) {
        this.new_file_count = new_file_count;
    }
}
