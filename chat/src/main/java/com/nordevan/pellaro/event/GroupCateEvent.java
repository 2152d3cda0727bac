package com.nordevan.pellaro.event;

/**
 * Posted when a group's category (0 private, 1 public) was chosen; a null group id means "the group being created".
 */
public class GroupCateEvent {

    private String groupId;
    private int groupCate;
    private String cateName;

    public GroupCateEvent(String groupId, int groupCate) {
        this.groupId = groupId;
        this.groupCate = groupCate;
    }

    public GroupCateEvent(String groupId, int groupCate, String cateName) {
        this(groupId, groupCate);
        this.cateName = cateName;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getGroupCate() {
        return groupCate;
    }

    /** The category type, the same value as {@link #getGroupCate()}. */
    public int getCateType() {
        return groupCate;
    }

    public String getCateName() {
        return cateName;
    }
}
