/*
 * Row of tb_my_status keyed by a string id, holding an int sequence, an int type, text content and
 * an int is_selected flag. Every field is a column, and the class itself enforces no ordering by
 * sequence and no rule on is_selected.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

/**
 * 描述：用户自定义状态 数据表
 *
 */
@Table(name = "tb_my_status")
public class MyStatus {

    @PrimaryKey(columnName = "id")
    private String id;

    @Column(columnName = "sequence")
    private int sequence;

    @Column(columnName = "type")
    private int type;

    @Column(columnName = "content")
    private String content;

    /**
     * Stored as an int rather than a boolean, so readers compare it against numbers; the class
     * defines no constants for them.
     */
    @Column(columnName = "is_selected")//是否选上了。
    private int is_selected;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public int getIs_selected() {
        return is_selected;
    }

    public int getSequence() {
        return sequence;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setType(int type) {
        this.type = type;
    }
}
