package com.nordevan.pellaro.event.category;

import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;

/**
 * Posted when a group category changed: 3 an item changed, 4 a category's groups changed (its id), 5 a category
 * was renamed or emptied (the category).
 */
public class CategoryChangeEvent {

    private int type;
    private String cateId;
    private GroupCategoryCommonPojo pojo;

    public CategoryChangeEvent(int type, String cateId) {
        this.type = type;
        this.cateId = cateId;
    }

    public CategoryChangeEvent(int type, GroupCategoryCommonPojo pojo) {
        this.type = type;
        this.pojo = pojo;
        this.cateId = pojo != null ? pojo.getId() : null;
    }

    public int getType() {
        return type;
    }

    public String getCateId() {
        return cateId;
    }

    public GroupCategoryCommonPojo getPojo() {
        return pojo;
    }

    public GroupCategoryCommonPojo getParentPojo() {
        return pojo;
    }
}
