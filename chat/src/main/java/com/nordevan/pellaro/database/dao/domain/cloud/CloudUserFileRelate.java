package com.nordevan.pellaro.database.dao.domain.cloud;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;

/**
 * 我的云盘文件关系实体类
 */
public class CloudUserFileRelate {

    @PrimaryKey(columnName = "_id", isAutoGenerate = true)
    private long _id;

    @Column(columnName = "file_id")
    private String file_id;

    @Column(columnName = "user_code")
    private String user_code;

    public CloudUserFileRelate() {
    }

    /**
     * file_id comes before user_code. Both are strings, so a swap still compiles.
     */
    public CloudUserFileRelate(String file_id, String user_code) {
        this.file_id = file_id;
        this.user_code = user_code;
    }

    public String getFile_id() {
        return file_id;
    }

    public String getUser_code() {
        return user_code;
    }

    public long get_id() {
        return _id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public void set_id(long _id) {
        this._id = _id;
    }
}
