/*
 * Holds one invitation or join request. It is stored as a row of tb_invite through the cn.ittiger
 * annotations and filled from JSON by Gson, whose @SerializedName keys differ from the column
 * names: for example, sender_code or invite_code both land in inviteeCode, ctime goes to time, and
 * status or state goes to state. Fields marked @NotDBColumn, such as the group details,
 * user_in_group, is_delete and the nested Appdata, are not mapped to columns and live only on the
 * object and in JSON. The int constants give the values expected in state, inviteeType and
 * user_in_group, but no setter checks them.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 邀请表实体类。
 */
@Table(name = "tb_invite")
public class Invite implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes Invite objects serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 2255845187570785354L;

    /** ============================= invite table fields start ============================= **/
    /**
     * 等待验证
     */
    public static final int INVITE_STATE_WAIT = 0;
    /**
     * 同意邀请
     */
    public static final int INVITE_STATE_THROUGH = 1;
    /**
     * 无意义
     */
    public static final int INVITE_STATE_NO_MEAN = 99;

    /**
     * 邀请类型-个人
     */
    public static final int INVITEE_TYPE_PERSONAL = 0;
    /**
     * 邀请类型-团队
     */
    public static final int INVITEE_TYPE_TEAM = 1;
    /**
     * 邀请类型-申请加入团队
     */
    public static final int INVITEE_TYPE_APPLY_JOIN_TEAM = 2;
    /**
     * 邀请类型-申请加入群组
     */
    public static final int INVITEE_TYPE_APPLY_JOIN_GROUP = 3;
    /**
     * 主键ID
     */
    @PrimaryKey(columnName = "_id", isAutoGenerate = true)
    private long _id;
    /**
     * 邀请者code
     */
    @Column(columnName = "invitee_code")
    @SerializedName(value = "sender_code", alternate = "invite_code")
    private String inviteeCode;

    /**
     * 邀请者名称
     */
    @Column(columnName = "invitee_name")
    @SerializedName("sender_name")
    private String inviteeName;

    /**
     * 被邀请人code
     */
    @Column(columnName = "receive_code")
    private String receive_code;

    /**
     * 被邀请人名称
     */
    @Column(columnName = "receive_name")
    private String receive_name;

    /**
     * 群ID
     */
    @NotDBColumn
    private String group_id;

    /**
     * 邀请时间
     */
    @Column(columnName = "time")
    @SerializedName("ctime")
    private long time;

    /**
     * 邀请理由
     */
    @Column(columnName = "invite_reason")
    @SerializedName("description")
    private String inviteReason;

    /**
     * 邀请状态:0:待处理;1:同意邀请;99:无意义;
     */
    @Column(columnName = "state")
    @SerializedName(value = "status", alternate = "state")
    private int state;

    /**
     * 邀请类型。
     */
    @Column(columnName = "invitee_type")
    @SerializedName("type")
    private int inviteeType;

    /**
     * Company and department codes are persisted but have no JSON key mapping, so Gson only fills
     * them from keys named exactly company_id and dept_id.
     */
    @Column(columnName = "company_id")
    private String company_id;

    @Column(columnName = "dept_id")
    private String dept_id;



    /** ============================= invite table fields end ============================= **/

    @SerializedName(value = "avatar")
    @NotDBColumn
    private String group_avatar;
    /**
     * group_name, like the other group fields here, is read from JSON under its field name and is
     * never written to tb_invite.
     */
    @NotDBColumn
    private String group_name;
    /**
     * Expected values are USER_NOT_IN_GROUP (0) and USER_IN_GROUP (1), declared at the end of the
     * class.
     */
    @NotDBColumn
    private int user_in_group;//是否在邀请群中：0-不在，1-在
    @NotDBColumn
    private int group_type;//群类型
    /**
     * Gson reads this only from the key group_global_config; a JSON key named group_config is
     * ignored.
     */
    @NotDBColumn
    @SerializedName(value = "group_global_config")
    private int group_config;//群设置
    /**
     * Null unless the JSON carries an appdata object; it is not a column, so an Invite built from
     * a table row has no Appdata.
     */
    @NotDBColumn
    private Appdata appdata;
    @NotDBColumn
    private int is_delete;//是否已删除该群或退出该群
    /**
     * 群分类
     */
    @SerializedName("group_cate")
    @NotDBColumn
    private int groupCate;

    /**
     * request_id is persisted and read from JSON under the same name.
     */
    @Column(columnName = "request_id")
    private String request_id;

    /**
     * Sender avatar: stored in the column avatar but read from the JSON key sender_avatar, while a
     * JSON key named avatar fills group_avatar instead.
     */
    @Column(columnName = "avatar")
    @SerializedName( "sender_avatar")
    private String avatar;

    /**
     * receive_avatar, like receive_code and receive_name, uses its field name as the JSON key.
     */
    @Column(columnName = "receive_avatar")
    private String receive_avatar;
    /**
     * 自定义字段
     */
    @Column(columnName = "json_content")
    private String jsonContent;

    /**
     * May return null, so callers reading inviter or group codes through it must check first.
     */
    public Appdata getAppdata() {
        return appdata;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getDept_id() {
        return dept_id;
    }

    public int getGroupCate() {
        return groupCate;
    }

    public String getGroup_avatar() {
        return group_avatar;
    }

    public int getGroup_config() {
        return group_config;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getGroup_type() {
        return group_type;
    }

    public String getInviteReason() {
        return inviteReason;
    }

    public String getInviteeCode() {
        return inviteeCode;
    }

    public String getInviteeName() {
        return inviteeName;
    }

    public int getInviteeType() {
        return inviteeType;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public String getReceive_avatar() {
        return receive_avatar;
    }

    public String getReceive_code() {
        return receive_code;
    }

    public String getReceive_name() {
        return receive_name;
    }

    public String getRequest_id() {
        return request_id;
    }

    public int getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public int getUser_in_group() {
        return user_in_group;
    }

    public long get_id() {
        return _id;
    }

    public void setAppdata(Appdata appdata) {
        this.appdata = appdata;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public void setGroupCate(int groupCate) {
        this.groupCate = groupCate;
    }

    public void setGroup_avatar(String group_avatar) {
        this.group_avatar = group_avatar;
    }

    public void setGroup_config(int group_config) {
        this.group_config = group_config;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public void setInviteReason(String inviteReason) {
        this.inviteReason = inviteReason;
    }

    /**
     * Sets inviteeCode, the field Gson fills from sender_code or invite_code.
     */
    public void setInviteeCode(String inviteCode) {
        this.inviteeCode = inviteCode;
    }

    public void setInviteeName(String sender_name) {
        this.inviteeName = sender_name;
    }

    /**
     * Accepts any int; the INVITEE_TYPE_* constants 0 to 3 are the declared values.
     */
    public void setInviteeType(int inviteeType) {
        this.inviteeType = inviteeType;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public void setReceive_avatar(String receive_avatar) {
        this.receive_avatar = receive_avatar;
    }

    public void setReceive_code(String receive_code) {
        this.receive_code = receive_code;
    }

    public void setReceive_name(String receive_name) {
        this.receive_name = receive_name;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    /**
     * Accepts any int; INVITE_STATE_WAIT, INVITE_STATE_THROUGH and INVITE_STATE_NO_MEAN (0, 1, 99)
     * are the declared values.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUser_in_group(int user_in_group) {
        this.user_in_group = user_in_group;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public static class Appdata implements Serializable {
        @NotDBColumn
        private String inviter_name;
        @NotDBColumn
        private String inviter_code;
        /**
         * Gson accepts either group_code or group_id for this field and writes group_code on
         * output.
         */
        @NotDBColumn
        @SerializedName(value = "group_code", alternate = "group_id")
        private String group_code;
        @NotDBColumn
        private String group_name;

        public String getGroup_code() {
            return group_code;
        }

        public void setGroup_code(String group_code) {
            this.group_code = group_code;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getInviter_code() {
            return inviter_code;
        }

        public void setInviter_code(String inviter_code) {
            this.inviter_code = inviter_code;
        }

        public String getInviter_name() {
            return inviter_name;
        }

        public void setInviter_name(String inviter_name) {
            this.inviter_name = inviter_name;
        }
    }


    /**
     * Values for user_in_group; they sit after Appdata but belong to Invite.
     */
    public static final int USER_NOT_IN_GROUP = 0;
    public static final int USER_IN_GROUP = 1;
}
