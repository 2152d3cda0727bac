/*
 * Serializable model of one channel topic, filled through Gson. The keys created_at, is_set_top,
 * code, username, hot_count and title are mapped by @SerializedName, the other fields by their own
 * names. Accessors store and return values without any checks.
 */
package com.nordevan.pellaro.channel.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Topic implements Serializable {
    /**
     * Stream version id; changing it breaks reading of earlier serialized Topic objects.
     */
    private static final long serialVersionUID = 8093725774321514406L;

    /**
     * 是否可删除
     */
    private int canDelete;
    /**
     * 是否可以置顶
     */
    private int canSetTop;
    /**
     * 是否管理员
     */
    private int isAdmin;
    /**
     * 是否显示操作按钮
     */
    private boolean isShowOperationBtn;
    /**
     * 创建时间
     */
    @SerializedName("created_at")
    private long createTime;
    /**
     * 话题Id
     */
    private String id;
    /**
     * 是否置顶
     */
    @SerializedName("is_set_top")
    private int isSetTop;
    /**
     * 用户code
     */
    @SerializedName("code")
    private String creatorCode;
    /**
     * 用户名称
     */
    @SerializedName("username")
    private String creatorName;
    /**
     * 热度
     */
    @SerializedName("hot_count")
    private String hotCount;
    /**
     * The topic name comes from the JSON key "title", so renaming the field is safe only while the
     * annotation stays.
     */
    @SerializedName("title")
    private String topicName;

    /**
     * A public no-arg constructor leaves every field at null, 0 or false until setters or Gson
     * fill it.
     */
    public Topic() {
    }

    public int getCanDelete() {
        return canDelete;
    }

    public int getCanSetTop() {
        return canSetTop;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorCode() {
        return creatorCode;
    }

    public String getCreatorName() {
        return creatorName;
    }

    /**
     * A String rather than a number, so a caller sorting by it must parse it first, and a missing
     * key gives null.
     */
    public String getHotCount() {
        return hotCount;
    }

    public String getId() {
        return id;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    /**
     * An int flag from "is_set_top"; its values are not defined in this class.
     */
    public int getIsSetTop() {
        return isSetTop;
    }

    public String getTopicName() {
        return topicName;
    }

    /**
     * Has no annotation and is copied by nothing here; only setShowOperationBtn or a matching JSON
     * field sets it.
     */
    public boolean isShowOperationBtn() {
        return isShowOperationBtn;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanSetTop(int canSetTop) {
        this.canSetTop = canSetTop;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorCode(String creatorCode) {
        this.creatorCode = creatorCode;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setHotCount(String hotCount) {
        this.hotCount = hotCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setIsSetTop(int isSetTop) {
        this.isSetTop = isSetTop;
    }

    public void setShowOperationBtn(boolean showOperationBtn) {
        isShowOperationBtn = showOperationBtn;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
