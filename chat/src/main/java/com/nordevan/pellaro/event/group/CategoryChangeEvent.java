package com.nordevan.pellaro.event.group;

import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;

/**
 * A category change posted from the group screens; the same event as
 * {@link com.nordevan.pellaro.event.category.CategoryChangeEvent}, which the category lists subscribe to.
 */
public class CategoryChangeEvent extends com.nordevan.pellaro.event.category.CategoryChangeEvent {

    public CategoryChangeEvent(int type, String cateId) {
        super(type, cateId);
    }

    public CategoryChangeEvent(int type, GroupCategoryCommonPojo pojo) {
        super(type, pojo);
    }
}
