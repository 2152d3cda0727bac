/*
 * Search-history entry for mail that adds one search string to BaseSearchEntity and can be
 * serialized.
 */
package com.nordevan.pellaro.model.email;

import com.nordevan.pellaro.database.biz.pojo.search.BaseSearchEntity;

import java.io.Serializable;

/**
 * description: 邮件搜索历史的实体类
 */
public class EmailSearchRecord extends BaseSearchEntity implements Serializable {

    private static final long serialVersionUID = -1299920862464596789L;

    private String searchRecord;

    /**
     * Sets only the search text; the superclass no-argument constructor still runs implicitly.
     */
    public EmailSearchRecord(String searchRecord) {
        this.searchRecord = searchRecord;
    }

    /**
     * Leaves searchRecord null until setSearchRecord is called.
     */
    public EmailSearchRecord() {
        super();
    }

    public String getSearchRecord() {
        return searchRecord;
    }

    public void setSearchRecord(String searchRecord) {
        this.searchRecord = searchRecord;
    }

}
