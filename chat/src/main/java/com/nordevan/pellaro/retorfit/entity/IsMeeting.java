/*
 * Reports whether a group has a call running: is_meeting as an int, meeting as a list of
 * ConferenceState entries and conference as a string, all mapped by Gson.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 判断群是否有音视频通话
 */
public class IsMeeting {

    /**
     * 是否在会议中 1:在会议中 0:无会议
     */
    public static final int IS_MEETING_YES = 1;
    public static final int IS_MEETING_NO = 0;
    /**
     * Compare this against IS_MEETING_YES and IS_MEETING_NO; a missing key gives 0, which equals
     * IS_MEETING_NO, and any other number matches neither.
     */
    @SerializedName("is_meeting")
    private int isMeeting;

    /**
     * 会议中的人员列表
     */
    @SerializedName("meeting")
    private List<ConferenceState> conferenceStateList;
    /**
     * 群号
     */
    @SerializedName("conference")
    private String conference;


    public String getConference() {
        return conference;
    }

    public List<ConferenceState> getConferenceStateList() {
        return conferenceStateList;
    }

    public int getIsMeeting() {
        return isMeeting;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public void setConferenceStateList(List<ConferenceState> conferenceStateList) {
        this.conferenceStateList = conferenceStateList;
    }

    public void setIsMeeting(int isMeeting) {
        this.isMeeting = isMeeting;
    }


}
