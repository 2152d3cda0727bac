/*
 * Serializable model of one discussion, filled from JSON through Gson, with nested Media, Mov and
 * Img types for attached images and videos. Most properties are plain fields with getters and
 * setters. copyDiscuss overwrites this object's fields in place from another instance, so anything
 * holding this reference sees the new values. Media.getFypeWithNoEmpty turns fType into a file
 * extension; when fType is empty it falls back on the numeric type that Mov and Img set in their
 * constructors.
 */
package com.nordevan.pellaro.channel.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Discuss implements Serializable {
    /**
     * Stream version id; changing it breaks reading of earlier serialized Discuss objects.
     */
    private static final long serialVersionUID = -4338321126309681914L;
    /**
     * 讨论下的评论条数
     */
    @SerializedName("comment_count")
    private int commentCount;
    /**
     * 讨论的ID
     */
    private String id;
    /**
     * 讨论的内容
     */
    @SerializedName("content")
    private String discussContent;
    /**
     * created_at对应的字段
     */
    @SerializedName("created_at")
    private long createTime;
    /**
     * 创建者的名字
     */
    @SerializedName("username")
    private String creatorName;
    /**
     * 多媒体信息
     */
    @SerializedName("media_list")
    private List<Media> mediaList;
    /**
     * 创建者的code
     */
    @SerializedName("code")
    private String creatorCode;
    /**
     * 点赞数
     */
    @SerializedName("like_count")
    private int likeCount;
    /**
     * 所属话题的ID
     */
    @SerializedName("topic_id")
    private String topicId;
    private int auth;
    /**
     * 讨论者头像
     */
    private String avatar;
    /**
     * 是否可以删除
     */
    private int canDelete;
    /**
     * 是否可以置顶
     */
    private int canSetTop;
    /**
     * Int flag matched by the field name "isAdmin". copyDiscuss carries it over like the annotated
     * fields.
     */
    private int isAdmin;
    /**
     * 是否是匿名
     */
    @SerializedName("is_anonymous")
    private int isAnonymous;
    /**
     * 是否置顶
     */
    @SerializedName("is_set_top")
    private int isSetTop;
    /**
     * 是否显示操作按钮
     */
    private boolean isShowOperationBtn;
    /**
     * 点赞状态
     */
    @SerializedName("like_status")
    private int likeStatus;


    /**
     * Copies every field of date except mediaList, which keeps this object's own list. A null
     * argument leaves everything unchanged. Fields are assigned one by one, so a newly added field
     * must be added here too, or copies keep its old value. Strings are shared references, not
     * clones.
     */
    public void copyDiscuss(Discuss date) {
        if (date == null) {
            return;
        }

        this.id = date.getId();
        this.topicId = date.getTopicId();
        /*讨论内容*/
        this.discussContent = date.getDiscussContent();
        /*评论数量*/
        this.commentCount = date.getCommentCount();
        // These copied values are a snapshot. Later setter calls on date do not reach this object.
        this.likeCount = date.getLikeCount();

        this.isSetTop = date.getIsSetTop();
        this.isAnonymous = date.getIsAnonymous();

        this.creatorCode = date.getCreatorCode();
        this.creatorName = date.getCreatorName();
        this.createTime = date.getCreateTime();
        this.avatar = date.getAvatar();

        this.likeStatus = date.getLikeStatus();
        this.auth = date.getAuth();
        this.isAdmin = date.getIsAdmin();
        // isShowOperationBtn has no annotation but is copied together with the server fields.
        this.isShowOperationBtn = date.isShowOperationBtn();
        this.canSetTop = date.getCanSetTop();
        this.canDelete = date.getCanDelete();
    }

    public int getAuth() {
        return auth;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCanDelete() {
        return canDelete;
    }

    public int getCanSetTop() {
        return canSetTop;
    }

    public int getCommentCount() {
        return commentCount;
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

    public String getDiscussContent() {
        return discussContent;
    }

    public String getId() {
        return id;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public int getIsSetTop() {
        return isSetTop;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    /**
     * Gson builds these items as plain Media because the list is declared with that type. Mov and
     * Img fields such as fileSize are set only on objects created in code; duration sits on Media,
     * so a listed video keeps its seconds.
     */
    public List<Media> getMediaList() {
        return mediaList;
    }

    public String getTopicId() {
        return topicId;
    }

    public boolean isShowOperationBtn() {
        return isShowOperationBtn;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanSetTop(int canSetTop) {
        this.canSetTop = canSetTop;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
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

    public void setDiscussContent(String discussContent) {
        this.discussContent = discussContent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setIsSetTop(int isSetTop) {
        this.isSetTop = isSetTop;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setShowOperationBtn(boolean showOperationBtn) {
        isShowOperationBtn = showOperationBtn;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * 频道 多媒体信息
     */
    public static class Media implements Serializable {

        /**
         * Raw "fileType" value in whatever letter case was sent. For comparisons use
         * getLowercaseFtype or getFypeWithNoEmpty.
         */
        @SerializedName("fileType")
        protected String fType;
        @SerializedName("fileUrl")
        protected String fileUrl;
        /**
         * 预览图高度
         */
        @SerializedName("preHeight")
        protected float preH;
        /**
         * 预览图
         */
        @SerializedName("preUrl")
        protected String preUrl;
        /**
         * 预览图宽度
         */
        @SerializedName("preWidth")
        protected float preW;
        /**
         * type 方便程序分类用的
         * =1表示照片
         * =2表示视频
         */
        @SerializedName("type")
        protected int type;
        /**
         * 视频的时长
         */
        @SerializedName("duration")
        protected int duration;

        public String getFileUrl() {
            return fileUrl;
        }

        /**
         * Returns the lowercased fType when it is non-empty. Otherwise returns "jpg" for type 1,
         * "mp4" for type 2, and "jpg" for any other type, including 0. For example, "MP4" gives
         * "mp4", a null fType with type 2 gives "mp4", and an empty fType with type 7 gives "jpg".
         * toLowerCase uses the default locale.
         */
        public String getFypeWithNoEmpty() {
            String pType = "";
            if (TextUtils.isEmpty(fType)) {
                if (type == 1) {
                    pType = "jpg";
                } else if (type == 2) {
                    pType = "mp4";
                } else {
                    pType = "jpg";
                }
            } else {
                pType = fType.toLowerCase();
            }
            return pType;
        }

        /**
         * Has no fallback, unlike getFypeWithNoEmpty: null gives "", and an empty fType also stays
         * "".
         */
        public String getLowercaseFtype() {
            return (fType != null) ? fType.toLowerCase() : "";
        }

        /**
         * preH and preW come from "preHeight" and "preWidth" and are 0 when absent, so a caller
         * dividing by them must handle zero.
         */
        public float getPreH() {
            return preH;
        }

        public String getPreUrl() {
            return preUrl;
        }

        public float getPreW() {
            return preW;
        }

        /**
         * The doc above gives 1 for photo and 2 for video. Img and Mov set these in their
         * constructors, while a plain Media keeps the JSON value.
         */
        public int getType() {
            return type;
        }

        public String getfType() {
            return fType;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setPreH(float preH) {
            this.preH = preH;
        }

        public void setPreUrl(String preUrl) {
            this.preUrl = preUrl;
        }

        public void setPreW(float preW) {
            this.preW = preW;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setfType(String fType) {
            this.fType = fType;
        }
    }

    /**
     * Video media that adds a "fileSize" field and duration accessors. Media has no duration
     * getter, so code holding a plain Media reads duration only after a cast to Mov.
     */
    public static class Mov extends Media {
        private static final long serialVersionUID = 7651457856942467059L;
        /**
         * 视频大小
         */
        @SerializedName("fileSize")
        private long fSize;

        /**
         * Sets type to 2, so getFypeWithNoEmpty falls back to "mp4" when fType is empty.
         */
        public Mov() {
            this.type = 2;
        }

        public int getDuration() {
            return duration;
        }

        public long getfSize() {
            return fSize;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setfSize(long fSize) {
            this.fSize = fSize;
        }
    }

    public static class Img extends Media {
        private static final long serialVersionUID = 5464695696624865667L;
        /**
         * 是否图片是原始图片
         */
        private boolean isOrigin;

        /**
         * Sets type to 1, so the extension fallback yields "jpg".
         */
        public Img() {
            this.type = 1;
        }

        public boolean isOrigin() {
            return isOrigin;
        }

        public void setOrigin(boolean origin) {
            isOrigin = origin;
        }

    }
}
