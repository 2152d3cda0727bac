/*
 * Serializable data holder for one comment, filled from JSON through Gson and passed around as a
 * plain bean. Annotated fields take their values from the snake_case keys named in
 * @SerializedName. Fields without the annotation rely on their own field names under Gson's
 * default naming. Every property has a getter and setter that do no checks, so any field may be
 * null or zero when the source omits its key.
 */
package com.nordevan.pellaro.channel.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评论相关信息组装的Entity
 */

public class Comment implements Serializable {
    /**
     * Fixed stream version id. Java serialization compares it on read, so changing it makes
     * earlier serialized Comment objects fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 419577325688429102L;
    /**
     * 权限
     */
    private int auth;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 是否可以删除评论
     */
    private int canDelete;
    /**
     * 评论界面下的评论内容
     */
    private String content;
    /**
     * 评论创建时间
     */
    @SerializedName("created_at")
    private long createTime;
    /**
     * 评论者的Code
     */
    @SerializedName("code")
    private String creatorCode;
    /**
     * 评论者的用户名
     */
    @SerializedName("username")
    private String creatorName;
    /**
     * 所属讨论的ID
     */
    @SerializedName("discuss_id")
    private String discussId;
    /**
     * 评论ID
     */
    private String id;
    /**
     * 是否是匿名评论
     */
    @SerializedName("is_anonymous")
    private int isAnonymous;
    /**
     * 评论的点赞数
     */
    @SerializedName("like_count")
    private int likeCount;
    /**
     * 点赞情况
     */
    @SerializedName("like_status")
    private int likeStatus;
    /**
     * 目标评论的头像
     */
    @SerializedName("//目标评论的头像")
    private String toCommentAvatar;
    /**
     * 被评论者的Code
     */
    @SerializedName("to_comment_code")
    private String toCommentCode;
    /**
     * 被评论的Id
     */
    @SerializedName("to_comment_id")
    private String toCommentId;
    /**
     * 被评论者的用户名
     */
    @SerializedName("to_comment_username")
    private String toCommentUserName;
    /**
     * 所属话题的ID
     */
    @SerializedName("topic_id")
    private String topicId;

    /**
     * Plain int with no annotation, matched by the name "auth". Nothing in this class gives
     * meaning to its values, so each caller interprets it.
     */
    public int getAuth() {
        return auth;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * An int flag rather than a boolean. This class does not define which values allow deletion,
     * so callers must agree on that themselves.
     */
    public int getCanDelete() {
        return canDelete;
    }

    public String getContent() {
        return content;
    }

    /**
     * Holds whatever number the "created_at" key carried. No unit conversion happens here, so a
     * caller formatting it must know the server's unit.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Filled from the JSON key "code", not "creatorCode"; renaming the field is safe only while
     * the annotation stays.
     */
    public String getCreatorCode() {
        return creatorCode;
    }

    /**
     * Filled from the JSON key "username".
     */
    public String getCreatorName() {
        return creatorName;
    }

    public String getDiscussId() {
        return discussId;
    }

    public String getId() {
        return id;
    }

    /**
     * Int flag from "is_anonymous"; its possible values are not defined in this class.
     */
    public int getIsAnonymous() {
        return isAnonymous;
    }

    /**
     * Count from "like_count". setLikeCount changes only this local object and sends nothing
     * anywhere.
     */
    public int getLikeCount() {
        return likeCount;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public String getToCommentAvatar() {
        return toCommentAvatar;
    }

    public String getToCommentCode() {
        return toCommentCode;
    }

    /**
     * The to_comment_* values may be null when the JSON lacks those keys, so callers must
     * null-check before display.
     */
    public String getToCommentId() {
        return toCommentId;
    }

    public String getToCommentUserName() {
        return toCommentUserName;
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * Setters store values exactly as given, with no range or null checks.
     */
    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setToCommentAvatar(String toCommentAvatar) {
        this.toCommentAvatar = toCommentAvatar;
    }

    public void setToCommentCode(String toCommentCode) {
        this.toCommentCode = toCommentCode;
    }

    public void setToCommentId(String toCommentId) {
        this.toCommentId = toCommentId;
    }

    public void setToCommentUserName(String toCommentUserName) {
        this.toCommentUserName = toCommentUserName;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
