/*
 * Holds one chat group in two forms: as parsed from server JSON by Gson, and as stored in the
 * tb_group table by the annotation-driven database library. The table columns declared here are
 * group_id, group_name, cate_id and json_content. Fields marked NotDBColumn exist only in memory
 * and in JSON, so the table alone does not bring them back. Static helpers turn raw integers into
 * decisions: buildGroupActionAuthByOperateAuth expands the operate_auth mask into a
 * GroupActionAuth, robotAuth tests one-based bits of the group_attr mask, and CanSendMsg checks a
 * group type against a message mode. The nested GroupActionAuth, SyncVersion and FrontUser types
 * travel inside a Group when it is serialized.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.OperateAuthFlags;
import com.nordevan.pellaro.model.BaseSortData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Group and its three nested types implement Serializable, so a whole Group can be passed by Java
 * serialization. frontUserList is carried only if the list object itself is serializable, and
 * jsonContent is dropped as noted on that field.
 */
@Table(name = "tb_group")
public class Group extends BaseSortData implements Serializable {

    /**
     * 群普通。
     */
    public static final int GROUP_OF_NORMAL = 0;

    /**
     * 群组织。
     */
    public static final int GROUP_OF_ORGNAIZATION = 2;

    /**
     * 群组队。
     */
    public static final int GROUP_OF_TEAM = 1;
    /**
     * 群属性掩码位：添加成员需要验证
     */
    public static final int GROUP_ADD_NEED_VERIFY = 2;

    /**
     * 群属性掩码位：屏幕通知
     */
    public static final int GROUP_SCREEN_NOTIFICATION = 1;
    /**
     * 群主。
     */
    public static final int SUPER_ADMIN = 10;
    /**
     * 管理员。
     */
    public static final int ADMIN = 5;
    /**
     * 普通成员。
     */
    public static final int MEMBER = 0;
    /**
     * Values stored in muteType and encryptType.
     */
    public static final int MUTE_TYPE_YES = 1;
    /**
     * Zero is also the default of the int muteType, so a group whose JSON omits mute_type reads as
     * not muted.
     */
    public static final int MUTE_TYPE_NO = 0;
    /**
     * encryptType uses the same scale, so a missing encrypt_type key leaves 0, the off value.
     * Nothing in this class compares against these constants, so a value such as 2 is returned by
     * getEncryptType just as it came.
     */
    public static final int ENCRYPT_TYPE_YES = 1;
    public static final int ENCRYPT_TYPE_NO = 0;
    /**
     * 序列化id
     */
    private static final long serialVersionUID = -697222133054278217L;
    /**
     * Public and unannotated, with no getter or setter. Nothing in this class reads or writes it,
     * so its meaning is set wholly by outside code.
     */
    public boolean isSelect;
    public String searchGroupMemberShow;
    /**
     * The server key "id" becomes the primary key column group_id.
     */
    @PrimaryKey(columnName = "group_id")
    @SerializedName("id")
    private String groupId;
    /**
     * The name is both a table column and a JSON key, so unlike most fields it survives a round
     * trip through tb_group.
     */
    @Column(columnName = "group_name")
    @SerializedName("group_name")
    private String groupName;//群名称
    /**
     * Like every NotDBColumn field below, this value comes only from JSON or a setter, and the
     * table keeps no copy of it.
     */
    @SerializedName("avatar")
    @NotDBColumn
    private String avatar;
    /**
     * 群成员总数
     */
    @SerializedName(value = "member_count", alternate = {"num"})
    @NotDBColumn
    private int memberCount;
    /**
     * 群成员上限
     */
    @SerializedName("member_limit")
    @NotDBColumn
    private int memberlimit;
    /**
     * 是否是群成员
     */
    @SerializedName("is_group_member")
    @NotDBColumn
    private int is_group_member;
    /**
     * The announcement for the group.
     */
    @SerializedName("announcement")
    @NotDBColumn
    private String announcement;

    /**
     * sync version of the group.
     */
    @SerializedName("sync_version")
    @NotDBColumn
    private SyncVersion syncVersion;
    /**
     * 群分类ID。
     */
    @SerializedName("cate_id")
    @Column(columnName = "cate_id")
    private String cateId;
    /**
     * 当前用户针对群的操作权限掩码。
     */
    @SerializedName("operate_auth")
    @NotDBColumn
    private int operateAuth = 0;
    /**
     * 群属性掩码。
     */
    @SerializedName("group_attr")
    @NotDBColumn
    private int groupGenre;
    /**
     * 消息模式
     */
    @SerializedName("message_mode")
    @NotDBColumn
    private String messageMode;
    /**
     * 当前用户在群中的身份：0 普通成员，5 管理员，10 群主
     */
    @SerializedName("admin_level")
    @NotDBColumn
    private int adminLevel;
    /**
     * conference ID, can be null.
     */
    @SerializedName("conference_id")
    @NotDBColumn
    private String conference_id;
    /**
     * ip address, can be null.
     */
    @SerializedName("ip")
    @NotDBColumn
    private String ip;
    /**
     * Conference, can be null.
     */
    @SerializedName("conference")
    @NotDBColumn
    private String conference;
    /**
     * start time.
     */
    @SerializedName("start_time")
    @NotDBColumn
    private long confStartTime;
    /**
     * create time.
     */
    @SerializedName("create_time")
    @NotDBColumn
    private long confCreateTime;

    /**
     * 发起会议的用户的编码
     */
    @SerializedName("create_code")
    @NotDBColumn
    private String confSponsorCode;

    /**
     * 发起会议的用户的昵称
     */
    @SerializedName("create_name")
    @NotDBColumn
    private String confSponsorName;

    /**
     * 此群的业务类型。 0-普通群 1-组队群 2-组织群
     */
    @SerializedName("group_type")
    @NotDBColumn
    private int groupType;


    /**
     * 此群的分类。
     */
    @SerializedName("group_cate")
    @NotDBColumn
    private int groupCate;

    /**
     * 群全局配置。
     */
    @SerializedName("group_global_config")
    @NotDBColumn
    private int groupConfig;

    /**
     * 加密开关:1 开启加密,0关闭加密
     */
    @SerializedName("encrypt_type")
    @NotDBColumn
    private int encryptType;

    /**
     * 禁言类型：MUTE_TYPE_YES / MUTE_TYPE_NO
     */
    @SerializedName("mute_type")
    @NotDBColumn
    private int muteType;

    /**
     * 权限控制
     */
    @NotDBColumn
    private GroupActionAuth groupActionAuth = new GroupActionAuth();

    /**
     * 群前端用户信息
     */
    @SerializedName("front_user")
    @NotDBColumn
    private List<FrontUser> frontUserList;

    /**
     * Stored in the json_content column but transient. Java serialization of a Group drops it, and
     * Gson skips it by default.
     */
    @Column(columnName = "json_content")
    private transient String jsonContent;
    /**
     * 该群是否成员满
     */
    public boolean isGroupMemberFull;

    /**
     * 权限检查
     *
     * @param action    动作
     * @param groupMode 群模式
     */
    public static Boolean CanSendMsg(int action, int groupMode) {
        // Only a team group (action 1) with groupMode 0 blocks sending. Any other type or mode
        // returns true, and the result is never null.
        boolean res = true;
        // Trace: action 1 with groupMode 0 gives false, and action 1 with groupMode 3 gives true.
        // Action 2 or 0 with groupMode 0 also gives true, because the inner test is never reached.
        if (action == Group.GROUP_OF_TEAM) {
            if (groupMode == 0) {
                res = false;
            }
        }
        // The boolean is auto-boxed to Boolean on return, so callers may unbox it without a null
        // check.
        return res;
    }

    /**
     * 判断根据权限码判断
     *
     * @param operateAuth flag
     * @return 权限对象
     */
    public static GroupActionAuth buildGroupActionAuthByOperateAuth(int operateAuth) {
        // A set bit in operateAuth disables the matching action. With a mask of 0 every action
        // stays enabled, and each call returns a new object.
        GroupActionAuth auth = new GroupActionAuth();
        // Each of these twelve lines sets one GroupActionAuth field from one OperateAuthFlags bit,
        // so every field of the new object reflects the mask. The result is not stored on any
        // Group. To take effect it must be passed to setGroupActionAuth, or getGroupActionAuth
        // keeps returning the old object or one with nothing disabled.
        auth.setDisableAddMember(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.ADD_MEMBER));
        auth.setDisableRemoveMember(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.REMOVE_MEMBER));
        auth.setDisableInviteLink(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.INVITE_LINK));
        auth.setDisableChangeAvatar(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.CHANGE_AVATAR));
        auth.setDisableChangeName(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.CHANGE_NAME));
        auth.setDisableQRCode(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.QR_CODE));
        auth.setDisableLeave(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.LEAVE));
        auth.setDisableDismiss(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.DISMISS));
        auth.setDisableCategory(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.CATEGORY));
        auth.setDisablMemberApproval(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.MEMBER_APPROVAL));
        auth.setDisableEditAdmin(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.EDIT_ADMIN));
        auth.setDisableTransferOwner(OperateAuthFlags.hasFlag(operateAuth, OperateAuthFlags.TRANSFER_OWNER));
        return auth;
    }

    /**
     * Appends two localized resource strings to the name, so application resources must be
     * available. A null groupName becomes the text "null".
     */
    public static String getConferenceGroupName(String groupName) {
        // The three parts are joined with no separator, in this order: the name, the belong_to
        // text, then the absulte_conference_name text.
        return groupName
                + VanishApplication.getAppResources().getString(R.string.belong_to)
                + VanishApplication.getAppResources().getString(R.string.absulte_conference_name);
    }

    /**
     * Tests bit 2, mask 2. For example, groupAttr 3 returns true here and in isScreenNotification.
     */
    public static boolean isAddMemberNeedVerify(int groupAttr) {
        return robotAuth(groupAttr, Group.GROUP_ADD_NEED_VERIFY);
    }

    /**
     * Tests bit 1, mask 1.
     */
    public static boolean isScreenNotification(int groupAttr) {
        // With groupAttr 1 this returns true while isAddMemberNeedVerify returns false. With
        // groupAttr 0 both are off.
        return robotAuth(groupAttr, Group.GROUP_SCREEN_NOTIFICATION);
    }

    /**
     * 查看掩码权限码
     *
     * @param robotAttr 掩码
     * @param user      1-screen notification, 2-add member needs verification
     * @return boolean
     */
    private static boolean robotAuth(int robotAttr, int user) {
        // The bit number is one-based: user 1 gives mask 1 and user 2 gives mask 2. It must be
        // between 1 and 31. At 32 the mask is the sign bit, so the > 0 test can never pass.
        int mask = 1 << (user - 1);
        // Java uses only the low five bits of the shift count. So user 0 shifts by -1, which acts
        // as 31, gives the sign bit and always returns false, while user 33 wraps to mask 1. A
        // negative robotAttr still works for bits 1 to 31, because ANDing with a positive mask
        // yields a non-negative value.
        return (robotAttr & mask) > 0;
    }

    /**
     * The expected values are MEMBER 0, ADMIN 5 and SUPER_ADMIN 10. Any other number from the
     * admin_level key is returned unchanged, and a missing key leaves 0, which reads as an
     * ordinary member.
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

    public String getCateId() {
        // cate_id is both a column and a JSON key, so like the name it survives a reload from
        // tb_group.
        return cateId;
    }

    public long getConfCreateTime() {
        return confCreateTime;
    }

    public String getConfSponsorCode() {
        return confSponsorCode;
    }

    public String getConfSponsorName() {
        return confSponsorName;
    }

    public long getConfStartTime() {
        return confStartTime;
    }

    public String getConference() {
        return conference;
    }

    public String getConference_id() {
        return conference_id;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public List<FrontUser> getFrontUserList() {
        return frontUserList;
    }

    public GroupActionAuth getGroupActionAuth() {
        // Rebuilt whenever it is null, including after setGroupActionAuth(null), so callers never
        // get null.
        if (groupActionAuth == null) {
            groupActionAuth = new GroupActionAuth();
        }
        return groupActionAuth;
    }

    public int getGroupCate() {
        return groupCate;
    }

    /**
     * Raw value of group_global_config. Nothing in this class decodes it.
     */
    public int getGroupConfig() {
        return groupConfig;
    }

    /**
     * Holds the group_attr mask from JSON, so this is the value that isAddMemberNeedVerify and
     * isScreenNotification are built to test. For groupAttr 2 only add-member verification is on.
     */
    public int getGroupGenre() {
        return groupGenre;
    }

    /**
     * Comes from the JSON key id and is the group_id primary key, so two Groups with the same
     * value map to the same table row.
     */
    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Compare with GROUP_OF_NORMAL 0, GROUP_OF_TEAM 1 and GROUP_OF_ORGNAIZATION 2, keeping in mind
     * that team is 1 and organization is 2. CanSendMsg checks its first argument against
     * GROUP_OF_TEAM, which is the same scale as this value.
     */
    public int getGroupType() {
        return groupType;
    }

    public String getIp() {
        return ip;
    }

    /**
     * An int flag from is_group_member rather than a boolean. It stays 0 when the key is missing.
     */
    public int getIs_group_member() {
        return is_group_member;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    /**
     * Filled from member_count or, when the server sends that instead, num.
     * getSearchGroupMemberShow puts this number before the slash.
     */
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Zero when member_limit is missing, so getSearchGroupMemberShow would then show a count such
     * as "12/0".
     */
    public int getMemberlimit() {
        return memberlimit;
    }

    public String getMessageMode() {
        return messageMode;
    }

    /**
     * Compare against MUTE_TYPE_YES and MUTE_TYPE_NO, since this returns the raw int from
     * mute_type.
     */
    public int getMuteType() {
        return muteType;
    }

    /**
     * Starts at 0 before any JSON is applied, and buildGroupActionAuthByOperateAuth(0) yields an
     * object with no action disabled.
     */
    public int getOperateAuth() {
        return operateAuth;
    }

    public String getSearchGroupMemberShow() {
        // Always derived from the counts, for example "12/500". The searchGroupMemberShow field
        // and its setter are not read here.
        return getMemberCount() + "/" + getMemberlimit();
    }

    /**
     * Null when the JSON has no sync_version object. When the object is present but a key is
     * missing, that timestamp stays at its 0 initializer.
     */
    public SyncVersion getSyncVersion() {
        return syncVersion;
    }

    /**
     * Not computed from memberCount and memberlimit. It holds only what setGroupMemberFull or a
     * direct write to the public field last stored, and it is false on a new Group.
     */
    public boolean isGroupMemberFull() {
        return isGroupMemberFull;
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

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setConfCreateTime(long confCreateTime) {
        this.confCreateTime = confCreateTime;
    }

    public void setConfSponsorCode(String confSponsorCode) {
        this.confSponsorCode = confSponsorCode;
    }

    public void setConfSponsorName(String confSponsorName) {
        this.confSponsorName = confSponsorName;
    }

    public void setConfStartTime(long confStartTime) {
        this.confStartTime = confStartTime;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public void setConference_id(String conference_id) {
        this.conference_id = conference_id;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setFrontUserList(List<FrontUser> frontUserList) {
        this.frontUserList = frontUserList;
    }

    /**
     * Accepts null, in which case the next getGroupActionAuth call replaces it with a fresh object
     * that disables nothing.
     */
    public void setGroupActionAuth(GroupActionAuth groupActionAuth) {
        this.groupActionAuth = groupActionAuth;
    }

    public void setGroupCate(int groupCate) {
        this.groupCate = groupCate;
    }

    public void setGroupConfig(int groupConfig) {
        this.groupConfig = groupConfig;
    }

    public void setGroupGenre(int groupGenre) {
        this.groupGenre = groupGenre;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Writes the public isGroupMemberFull field, which isGroupMemberFull() returns.
     */
    public void setGroupMemberFull(boolean groupMemberFull) {
        isGroupMemberFull = groupMemberFull;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberlimit(int memberlimit) {
        this.memberlimit = memberlimit;
    }

    public void setMessageMode(String messageMode) {
        this.messageMode = messageMode;
    }

    public void setMuteType(int muteType) {
        this.muteType = muteType;
    }

    /**
     * Changing the mask does not refresh groupActionAuth. The two stay independent until a rebuilt
     * object is passed to setGroupActionAuth.
     */
    public void setOperateAuth(int operateAuth) {
        this.operateAuth = operateAuth;
    }

    public void setSearchGroupMemberShow(String searchGroupMemberShow) {
        this.searchGroupMemberShow = searchGroupMemberShow;
    }

    public void setSyncVersion(SyncVersion syncVersion) {
        this.syncVersion = syncVersion;
    }

    /**
     * Group actions.
     * <p>
     * 群操作权限开关，由操作权限掩码生成。
     */
    public static class GroupActionAuth implements Serializable {
        /**
         * A new instance has every flag false, meaning no action is disabled, and true switches
         * the matching action off. getGroupActionAuth falls back to a new instance of this class.
         */
        private static final long serialVersionUID = 1475835220513188245L;

        /**
         * disable add member
         */
        private boolean disableAddMember;
        /**
         * disable remove member
         */
        private boolean disableRemoveMember;
        /**
         * disable invite link
         */
        private boolean disableInviteLink;
        /**
         * disable edit admin
         */
        private boolean disableEditAdmin;
        /**
         * disable member approval
         */
        private boolean disablMemberApproval;
        /**
         * disable transfer owner
         */
        private boolean disableTransferOwner;
        /**
         * disable change avatar
         */
        private boolean disableChangeAvatar;
        /**
         * disable change name
         */
        private boolean disableChangeName;
        /**
         * disable QR Code
         */
        private boolean disableQRCode;
        /**
         * disable leave
         */
        private boolean disableLeave;
        /**
         * disable dismiss
         */
        private boolean disableDismiss;
        /**
         * disable category
         */
        private boolean disableCategory;

        public boolean isDisablMemberApproval() {
            return disablMemberApproval;
        }

        public boolean isDisableAddMember() {
            return disableAddMember;
        }

        public boolean isDisableCategory() {
            return disableCategory;
        }

        public boolean isDisableChangeAvatar() {
            return disableChangeAvatar;
        }

        public boolean isDisableChangeName() {
            return disableChangeName;
        }

        public boolean isDisableDismiss() {
            return disableDismiss;
        }

        public boolean isDisableEditAdmin() {
            return disableEditAdmin;
        }

        public boolean isDisableInviteLink() {
            return disableInviteLink;
        }

        public boolean isDisableLeave() {
            return disableLeave;
        }

        public boolean isDisableQRCode() {
            return disableQRCode;
        }

        public boolean isDisableRemoveMember() {
            return disableRemoveMember;
        }

        public boolean isDisableTransferOwner() {
            return disableTransferOwner;
        }

        public void setDisablMemberApproval(boolean disablMemberApproval) {
            this.disablMemberApproval = disablMemberApproval;
        }

        public void setDisableAddMember(boolean disableAddMember) {
            this.disableAddMember = disableAddMember;
        }

        public void setDisableCategory(boolean disableCategory) {
            this.disableCategory = disableCategory;
        }

        public void setDisableChangeAvatar(boolean disableChangeAvatar) {
            this.disableChangeAvatar = disableChangeAvatar;
        }

        public void setDisableChangeName(boolean disableChangeName) {
            this.disableChangeName = disableChangeName;
        }

        public void setDisableDismiss(boolean disableDismiss) {
            this.disableDismiss = disableDismiss;
        }

        public void setDisableEditAdmin(boolean disableEditAdmin) {
            this.disableEditAdmin = disableEditAdmin;
        }

        public void setDisableInviteLink(boolean disableInviteLink) {
            this.disableInviteLink = disableInviteLink;
        }

        public void setDisableLeave(boolean disableLeave) {
            this.disableLeave = disableLeave;
        }

        public void setDisableQRCode(boolean disableQRCode) {
            this.disableQRCode = disableQRCode;
        }

        public void setDisableRemoveMember(boolean disableRemoveMember) {
            this.disableRemoveMember = disableRemoveMember;
        }

        public void setDisableTransferOwner(boolean disableTransferOwner) {
            this.disableTransferOwner = disableTransferOwner;
        }
    }

    /**
     * This class represents the sync_version info.
     */
    public static class SyncVersion implements Serializable {
        /**
         * Both timestamps start at 0 and change only through Gson or the setters below. Nothing in
         * this class compares them.
         */
        private static final long serialVersionUID = -8325416603905981831L;

        /**
         * last create timestamp.
         */
        @SerializedName("last_create")
        private long lastCreate = 0l;

        /**
         * last update timestamp.
         */
        @SerializedName("last_update")
        private long lastUpdate = 0l;

        public long getLastCreate() {
            return lastCreate;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastCreate(long lastCreate) {
            this.lastCreate = lastCreate;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }
    }

    /**
     * This class represents the group front user info.
     */
    public static class FrontUser implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -1589167025876582364L;

        /**
         * These package-private fields carry no SerializedName, so Gson matches the JSON keys
         * code, user_group_name and type by field name.
         */
        String code;//用户编码
        String user_group_name;//用户群昵称
        int type;//类型

        /**
         * Leaves code and user_group_name null.
         */
        public FrontUser(int type) {
            this.type = type;
        }

        /**
         * Leaves type at 0.
         */
        public FrontUser(String code, String user_group_name) {
            this.code = code;
            this.user_group_name = user_group_name;
        }

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public String getUser_group_name() {
            return user_group_name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUser_group_name(String user_group_name) {
            this.user_group_name = user_group_name;
        }
    }
}
