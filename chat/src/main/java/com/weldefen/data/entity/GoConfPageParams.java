/*
 * Serializable set of arguments for opening a conference's main page: identity, sponsor, host and
 * invite fields, a conference string, a default participant count and the tab to select first.
 * Callers fill it through setters, and GO_CONF_PAGE_PARAMS gives the key for storing it in a
 * Bundle; no field is validated or required here.
 */
package com.weldefen.data.entity;

import java.io.Serializable;

/**
 * 描述: 去会议主页的参数
 */
public class GoConfPageParams implements Serializable {

    public static final String GO_CONF_PAGE_PARAMS = "go_conf_page_params";

    /**
     * Values for gotoTabIndex: 0 picks the participant list and 1 the group chat. A new instance
     * reads 0, so it opens on the participant tab unless setGotoTabIndex changes it.
     */
    public static final int GOTO_TAB_INDEX_PARTICIPANT = 0;//成员列表页
    public static final int GOTO_TAB_INDEX_CHAT = 1;//群聊页

    /**
     * Changing this value breaks deserialization of instances written with the old one.
     */
    private static final long serialVersionUID = 5629251340503897392L;

    /**
     * 会议id
     */
    private String confId;
    /**
     * 会议发起人账号
     */
    private String confSponsorCode;
    /**
     * 会议发起人名字
     */
    private String confSponsorName;
    /**
     * 会议名称
     */
    private String confName;
    /**
     * 会议主持人账号
     */
    private String confHostCode;
    /**
     * 会议主持人名字
     */
    private String confHostName;
    /**
     * 会议邀请码
     */
    private String confInviteId;

    /**
     * 会议信息
     */
    private String conference;
    /**
     * 默认参会者人数
     */
    private int defaultParticipantCount;
    /**
     * 打开会议主页后，需跳转到的tab索引值
     */
    private int gotoTabIndex;

    public String getConfHostCode() {
        return confHostCode;
    }

    public void setConfHostCode(String confHostCode) {
        this.confHostCode = confHostCode;
    }

    public String getConfHostName() {
        return confHostName;
    }

    public void setConfHostName(String confHostName) {
        this.confHostName = confHostName;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getConfInviteId() {
        return confInviteId;
    }

    public void setConfInviteId(String confInviteId) {
        this.confInviteId = confInviteId;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public String getConfSponsorCode() {
        return confSponsorCode;
    }

    public void setConfSponsorCode(String confSponsorCode) {
        this.confSponsorCode = confSponsorCode;
    }

    public String getConfSponsorName() {
        return confSponsorName;
    }

    public void setConfSponsorName(String confSponsorName) {
        this.confSponsorName = confSponsorName;
    }

    public String getConference() {
        return conference;
    }

    /**
     * Holds the conference details as a single String; its format is decided by whoever fills it.
     */
    public void setConference(String conference) {
        this.conference = conference;
    }

    /**
     * Reads 0 when never set, and is returned exactly as stored.
     */
    public int getDefaultParticipantCount() {
        return defaultParticipantCount;
    }

    public void setDefaultParticipantCount(int defaultParticipantCount) {
        this.defaultParticipantCount = defaultParticipantCount;
    }

    public int getGotoTabIndex() {
        return gotoTabIndex;
    }

    /**
     * Any int is accepted, including values other than the two GOTO_TAB_INDEX_ constants.
     */
    public void setGotoTabIndex(int gotoTabIndex) {
        this.gotoTabIndex = gotoTabIndex;
    }
}
