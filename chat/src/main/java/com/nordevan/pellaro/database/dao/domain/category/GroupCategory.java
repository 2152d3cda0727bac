/*
 * Maps one row of tb_group_category onto an object with a string primary key id, a parent_id
 * column and a cate_name column. The empty constructor plus the setters let a caller or the
 * mapping library fill an instance field by field.
 */
package com.nordevan.pellaro.database.dao.domain.category;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

@Table(name = "tb_group_category")
public class GroupCategory {

    /**
     * id is the primary key, so two objects with the same id stand for the same row.
     */
    @PrimaryKey(columnName = "id")
    String id;

    @Column(columnName = "parent_id")
    String parentId;

    @Column(columnName = "cate_name")
    String cateName;

    public GroupCategory() {
    }

    public String getCateName() {
        return cateName;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
