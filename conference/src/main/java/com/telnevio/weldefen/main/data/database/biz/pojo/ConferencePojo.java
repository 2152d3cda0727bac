/*
 * Serializable conference record whose fields Gson fills from JSON through SerializedName keys, so
 * server key names such as conferenceUri or num differ from the Java field names. Besides the
 * fields it shares with the stored Conference row, it carries a participant count, mute, room lock
 * and video toggles, and a start-of-day offset. The fields without SerializedName are read under
 * their own field names. Getters and setters only store and return values, and no field is
 * validated or derived here.
 */
package com.telnevio.weldefen.main.data.database.biz.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConferencePojo implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances written by Java serialization readable after edits
     * to the class; changing it makes previously serialized objects fail to load.
     */
    private static final long serialVersionUID = 4002883628763444117L;

    public static final String CONFERENCE_POJO = "conference_pojo";

    /**
     * confState takes one of these four values; an int field that was never set reads 0, which is
     * CONF_STATE_UNKNOWN.
     */
    public static final int CONF_STATE_UNKNOWN = 0; // 未知状态
    public static final int CONF_STATE_NOT_START = 1;   // 未启动
    public static final int CONF_STATE_PROCESSING = 2;  // 进行中
    public static final int CONF_STATE_OVER = 3;    // 已结束

    @SerializedName("conferenceName")
    private String confName;

    @SerializedName("conferenceInviteId")
    private String confInviteId;

    @SerializedName("hostUserId")
    private String confHostCode;

    @SerializedName("hostUserName")
    private String confHostName;

    @SerializedName("createUserId")
    private String confSponsorCode;

    @SerializedName("createName")
    private String confSponsorName;

    @SerializedName("startTime")
    private long confStartTime;

    @SerializedName("createTime")
    private long confCreateTime;

    /**
     * Gson fills confId from the JSON key conferenceUri, not from a key named confId.
     */
    @SerializedName("conferenceUri")
    private String confId;

    /**
     * Filled from the short JSON key num; it stays 0 when that key is absent.
     */
    @SerializedName("num")
    private int participantCount;   // 参会人人数

    /**
     * These int fields carry no SerializedName, so Gson matches them to JSON keys spelled exactly
     * like the field names (confMute, lockRoom and so on). Their allowed values are not defined in
     * this class.
     */
    private int confMute;  // 全场静音
    private int personalConfMute; //个人静音
    private int lockRoom;  // 房间锁定
    private int personalVideoEnable;  // 视频开关
    private int confState;  // 会议状态
    /**
     * Per its comment this is the offset from midnight of the start day, so a 09:30:00 start would
     * be 9*3,600,000 + 30*60,000 = 34,200,000 ms. Nothing here derives it from confStartTime, so
     * the two can disagree if set separately.
     */
    private long startTimeOfDayMillis;  // 会议开始时间 00:00:00 距离当天的毫秒数

    public long getConfCreateTime() {
        return confCreateTime;
    }

    public String getConfHostCode() {
        return confHostCode;
    }

    public String getConfHostName() {
        return confHostName;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfInviteId() {
        return confInviteId;
    }

    public int getConfMute() {
        return confMute;
    }

    public String getConfName() {
        return confName;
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

    public int getConfState() {
        return confState;
    }

    public int getLockRoom() {
        return lockRoom;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public int getPersonalConfMute() {
        return personalConfMute;
    }

    public int getPersonalVideoEnable() {
        return personalVideoEnable;
    }

    public long getStartTimeOfDayMillis() {
        return startTimeOfDayMillis;
    }

    public void setConfCreateTime(long confCreateTime) {
        this.confCreateTime = confCreateTime;
    }

    public void setConfHostCode(String confHostCode) {
        this.confHostCode = confHostCode;
    }

    public void setConfHostName(String confHostName) {
        this.confHostName = confHostName;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setConfInviteId(String confInviteId) {
        this.confInviteId = confInviteId;
    }

    public void setConfMute(int confMute) {
        this.confMute = confMute;
    }

    public void setConfName(String confName) {
        this.confName = confName;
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

    public void setConfState(int confState) {
        this.confState = confState;
    }

    public void setLockRoom(int lockRoom) {
        this.lockRoom = lockRoom;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public void setPersonalConfMute(int personalConfMute) {
        this.personalConfMute = personalConfMute;
    }

    public void setPersonalVideoEnable(int personalVideoEnable) {
        this.personalVideoEnable = personalVideoEnable;
    }

    public void setStartTimeOfDayMillis(long startTimeOfDayMillis) {
        this.startTimeOfDayMillis = startTimeOfDayMillis;
    }
}
