/*
 * Pairs a part-table name with an int primary-key offset matched in that table. tableName is null
 * and offset is 0 until set, and the fixed serialVersionUID keeps serialized copies compatible.
 */
package com.nordevan.pellaro.database.fts.entity;

import java.io.Serializable;

/**
 * Part表
 */
public class PartTable implements Serializable {

    private static final long serialVersionUID = 173389931914389318L;
    /**
     * 表名
     */
    private String tableName;
    /**
     * 当前part表匹配的的主键偏移值
     */
    private int offset;

    public int getOffset() {
        return offset;
    }

    public String getTableName() {
        return tableName;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
