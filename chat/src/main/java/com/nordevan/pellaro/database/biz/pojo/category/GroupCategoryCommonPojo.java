/*
 * Holds one list entry shared by the app's announcement, notification, recent-contact and group
 * screens, which can be either a category or a group. Gson fills the name, id, parent id and
 * existence flag from the JSON keys in the annotations, and setters fill the other fields. Sort
 * data comes from the BaseSortData parent, and the count suffix for the label is built on demand
 * rather than stored.
 */
package com.nordevan.pellaro.database.biz.pojo.category;

import com.nordevan.pellaro.model.BaseSortData;
import com.google.gson.annotations.SerializedName;

/**
 * app通用公告、通知、最近联系人，群的属性
 */

public class GroupCategoryCommonPojo extends BaseSortData {

    /**
     * Display name read from the JSON key cate_name, and the base text that
     * getCateContainsNumberName adds the group count to.
     */
    @SerializedName("cate_name")
    private String name;
    @SerializedName("id")
    private String id;
    @SerializedName("parent_id")
    private String parentId;
    /**
     * Kept as an int read from is_exist, and nothing in this class interprets its values.
     */
    @SerializedName("is_exist")
    private int is_exist;//是否自己是否存在改分类
    /**
     * Separates a group entry from a category entry and is written through setIsGroup, not a
     * setGroup method.
     */
    private boolean isGroup;//是否是群
    private String headurl;
    private int memberCount;
    private int groupType;
    private int groupGenre;
    private String conference;

    //包含多少群
    private int containsGroupNumber;

    //是否可以发消息
    public boolean canSendMsg;
    /**
     * Public and without accessors, so list code reads and flips the selection state directly.
     */
    public boolean isSelect;

    /**
     * Adds the count only when it is positive. A name of "Sales" with 3 groups gives "Sales(3)",
     * while a count of 0 or below returns the bare name. A null name with a count of 3 gives
     * "null(3)" through string concatenation.
     */
    public String getCateContainsNumberName(){
        if(containsGroupNumber>0){
            return name+"("+containsGroupNumber+")";
        }
        return name;
    }

    public boolean isCanSendMsg() {
        return canSendMsg;
    }

    public void setCanSendMsg(boolean canSendMsg) {
        this.canSendMsg = canSendMsg;
    }

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public int getContainsGroupNumber() {
        return containsGroupNumber;
    }

    public void setContainsGroupNumber(int containsGroupNumber) {
        this.containsGroupNumber = containsGroupNumber;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean group) {
        isGroup = group;
    }

    public int getIs_exist() {
        return is_exist;
    }

    public void setIs_exist(int is_exist) {
        this.is_exist = is_exist;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupGenre() {
        return groupGenre;
    }

    public void setGroupGenre(int groupGenre) {
        this.groupGenre = groupGenre;
    }


}
