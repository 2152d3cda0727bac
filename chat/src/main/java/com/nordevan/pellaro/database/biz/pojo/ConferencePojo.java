/*
 * Holds one entry of a local conference list. Its fields are the chatroom id and name, the member
 * display text and count, an unread count, a time value, an on-call flag and a conference string.
 * It extends BaseSortData. The constructor fills all eight private fields, while the two public
 * show fields at the end are outside the constructor and are assigned directly.
 */
package com.nordevan.pellaro.database.biz.pojo;

import com.nordevan.pellaro.model.BaseSortData;

/**
 * 本地会议列表相关
 */
public class ConferencePojo extends BaseSortData {
    private String chatroomId;
    private String chatroomName;
    private String con_member_show;
    private int con_member_number;
    private int unReadMsgCount;
    private long time;
    private boolean oncall;
    private String conference;

    /**
     * Sets every private field; showConferenceName and showTime stay null until a caller assigns
     * them.
     */
    public ConferencePojo(String chatroomId, String chatroomName, String con_member_show, int con_member_number, int
            unReadMsgCount, long time, boolean oncall, String conference) {
        this.chatroomId = chatroomId;
        this.chatroomName = chatroomName;
        this.con_member_show = con_member_show;
        this.con_member_number = con_member_number;
        this.unReadMsgCount = unReadMsgCount;
        this.time = time;
        this.oncall = oncall;
        this.conference = conference;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public String getChatroomName() {
        return chatroomName;
    }

    public void setChatroomName(String chatroomName) {
        this.chatroomName = chatroomName;
    }

    public String getCon_member_show() {
        return con_member_show;
    }

    public void setCon_member_show(String con_member_show) {
        this.con_member_show = con_member_show;
    }

    public int getCon_member_number() {
        return con_member_number;
    }

    public void setCon_member_number(int con_member_number) {
        this.con_member_number = con_member_number;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Backed by the oncall value passed to the constructor; only setOncall changes it afterwards.
     */
    public boolean isOncall() {
        return oncall;
    }

    public void setOncall(boolean oncall) {
        this.oncall = oncall;
    }

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    /**
     * Public, mutable and without accessors; it is null unless assigned, so readers must handle
     * null.
     */
    public String showConferenceName;
    /**
     * Like showConferenceName, this is a display field assigned directly, and it is separate from
     * the numeric time field.
     */
    public String showTime;
}
