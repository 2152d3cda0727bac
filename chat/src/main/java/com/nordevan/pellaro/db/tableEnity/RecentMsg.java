/*
 * Holds one entry of the recent-conversation list, for either a one-to-one chat or a group. An
 * instance is filled in one of three ways: from a database row by readC2CFromCursor or
 * readTroopFromCursor, from JSON through Gson using the @SerializedName keys, or through the
 * setters. Both cursor readers take a combined self-and-peer key from the row. They derive
 * remoteId by removing the current user's code, taken from SessionConfig, from that key.
 * clearTroopContent later empties the message preview but keeps the identity fields.
 */
package com.nordevan.pellaro.db.tableEnity;

import android.content.Context;
import android.database.Cursor;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecentMsg implements Serializable {
    private static final long serialVersionUID = -3063772213265358512L;

    /**
     * Group types are strings, so compare them with equals, not ==.
     */
    public static final String GROUP_TYPE_CHAT = "1";
    public static final String GROUP_TYPE_CONFERENCE = "2";
    public static final String GROUP_TYPE_BROADCAST = "3";
    public static final String GROUP_TYPE_SHARE = "4";
    public static final String SCAN_IT = "5";
    /**
     * 配合服务器类型  配置消息发送标志
     */
    public int msgSenderType = 1;
    /**
     * Gson fills remoteId from the JSON key id, while both cursor readers derive it from
     * selfIdRemoteId instead.
     */
    @SerializedName("id")
    private String remoteId;
    private String selfId;
    /**
     * Comes from the self_id_c2c_id or self_id_troop_id column; if the column holds null, the
     * replace call in the reader throws NullPointerException.
     */
    private String selfIdRemoteId;
    /**
     * In group JSON this is read from group_name; for one-to-one rows readC2CFromCursor fills it
     * from session_name.
     */
    @SerializedName("group_name")
    private String groupName;
    private String conference;
    private String avatar;
    private String announcement;
    private String recentMsgContent;
    /**
     * Read with getLong; its unit is kept separately as a string in timestampUnit, read from
     * recent_msg_timestamp_unit.
     */
    private long recentMsgTimestamp;
    private String timestampUnit;
    /**
     * Reset to 0 by clearTroopContent, and overwritten from un_read_msg_count by both cursor
     * readers.
     */
    private int unReadMsgCount;
    /**
     * Starts true, so an instance not filled from a C2C cursor row reports isTroop() as true.
     */
    private boolean isTroop = true;
    @SerializedName("group_type")
    private String groupType;
    private String pinyin;
    /**
     * Neither cursor reader sets this, so an instance built from a row keeps 0 unless Gson or
     * setAdminLevel supplies a value.
     */
    @SerializedName("admin_level")
    private int adminLevel;
    /**
     * 0   全员发言
     * 1  管理员发言
     */
    @SerializedName("message_mode")
    private String messageMode;
    @SerializedName("mute_type")
    private String muteType;
    @SerializedName("group_encrypt_type")
    private String encryptType;

    /**
     * Content becomes "" rather than null, and the timestamp becomes 0. Names, ids and isTroop are
     * kept.
     */
    public void clearTroopContent() {
        recentMsgContent = "";
        recentMsgTimestamp = 0;
        unReadMsgCount = 0;
    }

    public int getAdminLevel() {
        return adminLevel;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getConference() {
        return conference;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getMessageMode() {
        return messageMode;
    }

    public String getMuteType() {
        return muteType;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRecentMsgContent() {
        return recentMsgContent;
    }

    public long getRecentMsgTimestamp() {
        return recentMsgTimestamp;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getSelfId() {
        return selfId;
    }

    public String getSelfIdRemoteId() {
        return selfIdRemoteId;
    }

    public String getTimestampUnit() {
        return timestampUnit;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public boolean isTroop() {
        return isTroop;
    }

    /**
     * Reads a one-to-one row. The name comes from session_name, isTroop becomes false, and the
     * passed context supplies the user code.
     */
    public void readC2CFromCursor(Context context, Cursor cursor) {
        selfIdRemoteId = cursor.getString(cursor.getColumnIndex("self_id_c2c_id"));
        groupName = cursor.getString(cursor.getColumnIndex("session_name"));
        recentMsgContent = cursor.getString(cursor.getColumnIndex("recent_msg_content"));
        recentMsgTimestamp = cursor.getLong(cursor.getColumnIndex("recent_msg_timestamp"));
        timestampUnit = cursor.getString(cursor.getColumnIndex("recent_msg_timestamp_unit"));
        isTroop = false;
        unReadMsgCount = cursor.getInt(cursor.getColumnIndex("un_read_msg_count"));

        // The user code comes from the context passed in; a null code makes the replace call throw
        // NullPointerException.
        String selfCode = SessionConfig.getUserCode(context);
        // remoteId is selfIdRemoteId with every occurrence of the user's code removed. For
        // example, "u1u2" with user code "u1" gives "u2". Because all occurrences are removed, a
        // peer code that contains the user code loses that part too.
        remoteId = selfIdRemoteId.replace(selfCode, "");
    }

    /**
     * Reads a group row. groupName is not read here, so it keeps its earlier value (null on a new
     * instance), and isTroop becomes true.
     */
    public void readTroopFromCursor(Cursor cursor) {
        // The combined key comes from self_id_troop_id rather than the self_id_c2c_id column used
        // by the one-to-one reader.
        selfIdRemoteId = cursor.getString(cursor.getColumnIndex("self_id_troop_id"));
        recentMsgContent = cursor.getString(cursor.getColumnIndex("recent_msg_content"));
        recentMsgTimestamp = cursor.getLong(cursor.getColumnIndex("recent_msg_timestamp"));
        timestampUnit = cursor.getString(cursor.getColumnIndex("recent_msg_timestamp_unit"));
        unReadMsgCount = cursor.getInt(cursor.getColumnIndex("un_read_msg_count"));
        isTroop = true;

        // Uses the application context, so this reader needs no Context argument, unlike
        // readC2CFromCursor.
        String selfCode = SessionConfig.getUserCode(VanishApplication.getAppContext());
        // Removes every occurrence of the user's code, as the one-to-one reader does; for example
        // "u1g7" with user code "u1" gives "g7".
        remoteId = selfIdRemoteId.replace(selfCode, "");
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

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setMessageMode(String mode) {
        this.messageMode = mode;
    }

    public void setMuteType(String muteType) {
        this.muteType = muteType;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRecentMsgContent(String recentMsgContent) {
        this.recentMsgContent = recentMsgContent;
    }

    public void setRecentMsgTimestamp(long recentMsgTimestamp) {
        this.recentMsgTimestamp = recentMsgTimestamp;
    }

    /**
     * Setting remoteId or selfIdRemoteId does not update the other; only the cursor readers derive
     * one from the other.
     */
    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    public void setSelfIdRemoteId(String selfIdRemoteId) {
        this.selfIdRemoteId = selfIdRemoteId;
    }

    public void setTimestampUnit(String timestampUnit) {
        this.timestampUnit = timestampUnit;
    }

    /**
     * Overrides the value the last cursor reader set, and the next read call sets it again.
     */
    public void setTroop(boolean troop) {
        isTroop = troop;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }
}
