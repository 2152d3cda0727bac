package com.nordevan.pellaro.event.group;

import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;

/**
 * Asks the group list to refresh: 1 reload categories, 2 reload categories and the popular groups entry, 3 update
 * one row in place.
 */
public class RefreshGroupListEvent {

    private int type;
    private GroupCategoryCommonPojo data;

    public RefreshGroupListEvent(int type) {
        this.type = type;
    }

    public RefreshGroupListEvent(int type, GroupCategoryCommonPojo data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public GroupCategoryCommonPojo getData() {
        return data;
    }
}
