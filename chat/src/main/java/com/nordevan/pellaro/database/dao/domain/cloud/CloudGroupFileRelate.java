package com.nordevan.pellaro.database.dao.domain.cloud;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

/**
 * 群聊和file_id的映射关系
 */
@Table(name = "tb_group_file_relate")
public class CloudGroupFileRelate {

    @PrimaryKey(columnName = "_id", isAutoGenerate = true)
    private long _id; //自增主键

    @Column(columnName = "group_id")
    private String groupid;

    @Column(columnName = "file_id")
    private String fileid;

    @Column(columnName = "sender_code")
    private String sender_code;


    public CloudGroupFileRelate() {
    }

    /**
     * Leaves _id at 0 and takes its three strings as given, including null.
     */
    public CloudGroupFileRelate(String fileid, String groupid, String sender_code) {
        this.fileid = fileid;
        this.groupid = groupid;
        this.sender_code = sender_code;
    }

    public String getFileid() {
        return fileid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getSender_code() {
        return sender_code;
    }

    public long get_id() {
        return _id;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setSender_code(String sender_code) {
        this.sender_code = sender_code;
    }

    public void set_id(long _id) {
        this._id = _id;
    }
}
