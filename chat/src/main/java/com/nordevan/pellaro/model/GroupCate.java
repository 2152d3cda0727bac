/*
 * Pairs an int id with the resource id of its display name string; both are set by the constructor
 * and changeable through setters.
 */
package com.nordevan.pellaro.model;

public class GroupCate {

    private int id;//选择类型
    private int groupCateNameResId;

    public GroupCate(int id, int groupCateNameResId) {
        this.id = id;
        this.groupCateNameResId = groupCateNameResId;
    }

    public int getGroupCateNameResId() {
        return groupCateNameResId;
    }

    public int getId() {
        return id;
    }

    public void setGroupCateNameResId(int groupCateNameResId) {
        this.groupCateNameResId = groupCateNameResId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
