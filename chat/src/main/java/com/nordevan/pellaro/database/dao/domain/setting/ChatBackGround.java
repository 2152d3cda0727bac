/*
 * Stores one chat background choice per friend or group in tb_chat_bg: the local image path,
 * storage type, index, the target code and whether that code is a friend or a group. The database
 * generates _id on insert, and get_id and set_id expose it so an existing row can be addressed.
 * getReplacedBg_path converts the stored path through EmotionImagePathUtil.replacePath on each
 * read and never writes the result back.
 */
package com.nordevan.pellaro.database.dao.domain.setting;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.utils.EmotionImagePathUtil;

import java.io.Serializable;

/**
 * Desc: 聊天背景
 */
@Table(name = "tb_chat_bg")
public class ChatBackGround implements Serializable {

    /**
     * Stays fixed so that serialized instances remain readable for as long as the field layout
     * does not change.
     */
    private static final long serialVersionUID = -1403998095040328185L;
    @PrimaryKey(columnName = "_id", isAutoGenerate = true)
    private long _id;

    /**
     * 聊天背景的本地地址
     */
    @Column(columnName = "bg_path")
    private String bg_path;

    /**
     * 存储类型
     */
    @Column(columnName = "bg_type")
    private int bg_type;

    /**
     * 聊天背景的索引值
     */
    @Column(columnName = "bg_index")
    private int bg_index;

    /**
     * 对应的code值（群code或者好友code）
     */
    @Column(columnName = "code")
    private String code;

    /**
     * 设置聊天背景的类型（好友或群聊）
     */
    @Column(columnName = "code_type")
    private int code_type;

    public int getBg_index() {
        return bg_index;
    }

    public String getBg_path() {
        return bg_path;
    }

    public int getBg_type() {
        return bg_type;
    }

    public String getCode() {
        return code;
    }

    public int getCode_type() {
        return code_type;
    }

    /**
     * Returns a converted path while getBg_path keeps returning the raw stored value.
     */
    public String getReplacedBg_path() {
        return EmotionImagePathUtil.replacePath(bg_path);
    }

    public long get_id() {
        return _id;
    }

    public void setBg_index(int bg_index) {
        this.bg_index = bg_index;
    }

    public void setBg_path(String bg_path) {
        this.bg_path = bg_path;
    }

    public void setBg_type(int bg_type) {
        this.bg_type = bg_type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCode_type(int code_type) {
        this.code_type = code_type;
    }

    /**
     * Setting this on a new object gives it the identity of an existing row instead of leaving the
     * database to generate one.
     */
    public void set_id(long _id) {
        this._id = _id;
    }
}
