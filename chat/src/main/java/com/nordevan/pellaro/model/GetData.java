/*
 * Gson-mapped response. It holds the user object, a list of raw message JSON objects, a server
 * time read from time_in_millisecond, an update flag, sequence key and time strings, and a nested
 * pair of sync version strings. msgList is a separate typed list of ChatMsg; it has no
 * @SerializedName, so JSON fills it only under a "msgList" key, and otherwise it stays null until
 * setMsgList.
 */
package com.nordevan.pellaro.model;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetData {
    /**
     * IGNORE_UPDATE and FORCE_UPDATE name the int values of force_update; SHOULD_UPLOAD is a
     * String constant and is not used by this class.
     */
    public static final int IGNORE_UPDATE = 0;
    public static final int FORCE_UPDATE = 1;
    public static final String SHOULD_UPLOAD = "-1";

    @SerializedName("user")
    private Self self; // 服务器返回的User实体

    private List<ChatMsg> msgList; // 消息列表

    @SerializedName("data")
    private List<JsonObject> msgJsonObjectList; // 服务器返回的Json

    @SerializedName("time_in_millisecond")
    private long serverTimeval; // 服务端时间戳

    /**
     * Unannotated, so it is matched by the key "force_update"; it stays 0, equal to IGNORE_UPDATE,
     * when that key is absent.
     */
    private int force_update = 0;

    @SerializedName("sequence_key")
    private String sequence; // 离线消息序列索引

    @SerializedName("sequence_time")
    private String sequence_time;

    @SerializedName("sync_version_list")
    private SyncVersionList syncVersionList;

    public int getForce_update() {
        return force_update;
    }

    public List<JsonObject> getMsgJsonObjectList() {
        return msgJsonObjectList;
    }

    public List<ChatMsg> getMsgList() {
        return msgList;
    }

    public Self getSelf() {
        return self;
    }

    public String getSequence() {
        return sequence;
    }

    public String getSequence_time() {
        return sequence_time;
    }

    public long getServerTimeval() {
        return serverTimeval;
    }

    public SyncVersionList getSyncVersionList() {
        return syncVersionList;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public void setMsgJsonObjectList(List<JsonObject> msgJsonObjectList) {
        this.msgJsonObjectList = msgJsonObjectList;
    }

    public void setMsgList(List<ChatMsg> msgList) {
        this.msgList = msgList;
    }

    public void setSelf(Self self) {
        this.self = self;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSequence_time(String sequence_time) {
        this.sequence_time = sequence_time;
    }

    public void setServerTimeval(long serverTimeval) {
        this.serverTimeval = serverTimeval;
    }

    public void setSyncVersionList(SyncVersionList syncVersionList) {
        this.syncVersionList = syncVersionList;
    }

    /**
     * Nested object under sync_version_list; both versions are kept as strings and are never
     * parsed here.
     */
    public static class SyncVersionList {
        @SerializedName("general_contact_list")
        String generalContactList;

        @SerializedName("group_setting_list")
        String groupSettingList;

        public String getGeneralContactList() {
            return generalContactList;
        }

        public String getGroupSettingList() {
            return groupSettingList;
        }

        public void setGeneralContactList(String generalContactList) {
            this.generalContactList = generalContactList;
        }

        public void setGroupSettingList(String groupSettingList) {
            this.groupSettingList = groupSettingList;
        }
    }
}
