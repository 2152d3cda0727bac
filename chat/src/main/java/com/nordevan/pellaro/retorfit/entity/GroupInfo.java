/*
 * Holds a group profile response mapped by Gson: name, avatar, type, message mode, encrypt type,
 * conference, ip, announcement, member count, the current user's admin level and mute type, plus a
 * front_user list of FrontUser entries. Every top-level field names its JSON key with
 * @SerializedName, while FrontUser fields bind by their own snake_case names. Values are stored as
 * received; nothing is computed or checked.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 获取群资料数据
 */
public class GroupInfo {
    /**
     * 加入群的成员列表
     */
    @SerializedName("front_user")
    private List<FrontUser> frontUser;
    /**
     * 群头像
     */
    @SerializedName("avatar")
    private String avatar;

    /**
     * Non-static inner class, so each instance carries a hidden reference to an enclosing
     * GroupInfo; it holds one member's code, admin level, in-group name and avatar.
     */
    public class FrontUser implements Serializable {

        private static final long serialVersionUID = 419027919412655824L;
        private String code;

        /**
         * The member's admin level is a String here while GroupInfo.adminLevel is an int, so
         * comparing it with the numeric levels needs a conversion.
         */
        private String admin_level;

        private String user_group_name;

        private String user_avatar;

        public String getAdmin_level() {
            return admin_level;
        }

        public String getCode() {
            return code;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public String getUser_group_name() {
            return user_group_name;
        }

        public void setAdmin_level(String admin_level) {
            this.admin_level = admin_level;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public void setUser_group_name(String user_group_name) {
            this.user_group_name = user_group_name;
        }
    }

    /**
     * The encrypt type is kept as raw text; this class interprets none of its values.
     */
    @SerializedName("encrypt_type")
    private String encryptType;
    /**
     * 群名称
     */
    @SerializedName("group_name")
    private String groupName;
    /**
     * 群消息模式
     */
    @SerializedName("message_mode")
    private String messageMode;

    /**
     * 音视频会议通话状态
     */
    @SerializedName("conference")
    private String conference;

    /**
     * 群ip地址
     */
    @SerializedName("ip")
    private String ip;


    /**
     * 群主 或者 管理员 等级 10: 群主 5: 管理 0:普通
     */
    @SerializedName("admin_level")
    private int adminLevel;
    /**
     * 群成员数量
     */
    @SerializedName("member_count")
    private int memberCount;

    /**
     * 群类型
     */
    @SerializedName("group_type")
    private String groupType;

    /**
     * 当前用户 群禁言类型
     */
    @SerializedName("mute_type")
    private String muteType;

    /**
     * 群公告
     */
    @SerializedName("announcement")
    private String announcement;

    /**
     * Per the field note, 10 is owner, 5 admin and 0 ordinary, the same numbers as GroupMember's
     * LEVEL_SUPER_ADMIN, LEVEL_ADMIN and LEVEL_ORDINARY; a missing key yields 0, which reads as
     * ordinary.
     */
    public int getAdminLevel() {
        return adminLevel;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The conference value is kept as a String; nothing here maps it onto ConferenceState's
     * constants.
     */
    public String getConference() {
        return conference;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public List<FrontUser> getFrontUser() {
        return frontUser;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Read straight from member_count and not computed from frontUser, so this class does not keep
     * the two in step.
     */
    public int getMemberCount() {
        return memberCount;
    }

    public String getMessageMode() {
        return messageMode;
    }

    public String getMuteType() {
        return muteType;
    }

    public void setAdminLevel(int adminLevel) {
        this.adminLevel = adminLevel;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public void setFrontUser(List<FrontUser> frontUser) {
        this.frontUser = frontUser;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMessageMode(String messageMode) {
        this.messageMode = messageMode;
    }

    public void setMuteType(String muteType) {
        this.muteType = muteType;
    }
}
