/*
 * Serializable parameter bundle holding several values. These are a join-or-create action, a
 * default participant count, the conference identity fields, a tab index to go to, and four int
 * toggles named like those in ConferencePojo. Only the default constructor exists, so every field
 * starts at null or 0 until its setter runs. Nothing checks that the fields agree with one
 * another.
 */
package com.telnevio.weldefen.main.data.domain;

import java.io.Serializable;

public class GoConfPageParams implements Serializable {

    private static final long serialVersionUID = 5629251340503897392L;

    /**
     * jumpByAction uses these two values. Because JUMP_BY_ACTION_JOIN is 0, an instance whose
     * setJumpByAction was never called reads as the join case.
     */
    public static final int JUMP_BY_ACTION_JOIN = 0;
    public static final int JUMP_BY_ACTION_CREATE = 1;

    private int jumpByAction;
    /**
     * Stays 0 unless set; no lower or upper bound is enforced.
     */
    private int defaultParticipantCount;

    // 会议信息
    private String confName;
    private String confHostCode;
    private String confHostName;
    private String confSponsorCode;
    private String confSponsorName;
    /**
     * confInviteId and confId are separate strings, the invite code and the conference URI per
     * their comments; setting one does not fill the other.
     */
    private String confInviteId;    // 会议邀请码
    private String confId;  // 会议URI

    /**
     * A plain index with no range check here; left unset it is 0.
     */
    private int gotoTabIndex;  // 要跳转的Tab页

    /**
     * These toggles share names with ConferencePojo's fields, but nothing here copies values
     * across. A caller must set each one, and any toggle left unset reads 0.
     */
    private int confMute; // 全场静音
    private int personalConfMute; //个人静音
    private int lockRoom;  // 房间锁定
    private int personalVideoEnable;  // 视频开关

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

    public int getDefaultParticipantCount() {
        return defaultParticipantCount;
    }

    public int getGotoTabIndex() {
        return gotoTabIndex;
    }

    public int getJumpByAction() {
        return jumpByAction;
    }

    public int getLockRoom() {
        return lockRoom;
    }

    public int getPersonalConfMute() {
        return personalConfMute;
    }

    public int getPersonalVideoEnable() {
        return personalVideoEnable;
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

    public void setDefaultParticipantCount(int defaultParticipantCount) {
        this.defaultParticipantCount = defaultParticipantCount;
    }

    public void setGotoTabIndex(int gotoTabIndex) {
        this.gotoTabIndex = gotoTabIndex;
    }

    public void setJumpByAction(int jumpByAction) {
        this.jumpByAction = jumpByAction;
    }

    public void setLockRoom(int lockRoom) {
        this.lockRoom = lockRoom;
    }

    public void setPersonalConfMute(int personalConfMute) {
        this.personalConfMute = personalConfMute;
    }

    public void setPersonalVideoEnable(int personalVideoEnable) {
        this.personalVideoEnable = personalVideoEnable;
    }
}
