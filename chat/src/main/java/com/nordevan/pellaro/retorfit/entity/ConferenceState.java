/*
 * Holds one participant's conference entry (code, username, state, muteState) as a plain bean, and
 * two static helpers turn a state string into notice text. isStateAddToMsgNotice accepts only
 * ACTIVE and HANGUP. getNoticeString appends a localized string resource to the name for exactly
 * those two states and returns the bare name for any other. The helpers keep no state and do not
 * read the bean fields.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.content.res.Resources;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;

import org.apache.commons.lang3.StringUtils;

/**
 * 会议状态
 **/

public class ConferenceState {
    /**
     * State values are matched with case-sensitive equals, so "active" or " ACTIVE" is treated as
     * an unknown state.
     */
    public static final String CONFERENCE_STATE_READY_TO_JOIN = "READY_TO_JOIN";
    public static final String CONFERENCE_STATE_RINGING = "RINGING";
    public static final String CONFERENCE_STATE_ACTIVE = "ACTIVE";
    public static final String CONFERENCE_STATE_HANGUP = "HANGUP";
    public static final String CONFERENCE_STATE_INACTIVE = "INACTIVE";


    // 会议中的成员静音状态
    public static final String CONFERENCE_MUTE_STATE_UNMUTE = "UNMUTE";
    public static final String CONFERENCE_MUTE_STATE_MUTE = "MUTE";


    private String code;
    private String username;

    /**
     * 状态  READY_TO_JOIN  RINGING   ACTIVE   HANGUP   INACTIVE
     */
    private String state;
    /**
     * 麦克风状态  MUTE  UNMUTE
     */
    private String muteState;

    public String getCode() {
        return code;
    }

    /**
     * Leaves every field null until a setter or a deserializer fills it.
     */
    public ConferenceState() {

    }

    public void setCode(String code) {
        this.code = code;
    }

    public ConferenceState(String code, String state) {
        this.state = state;
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMuteState() {
        return muteState;
    }

    public void setMuteState(String muteState) {
        this.muteState = muteState;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取会议提示文字
     */
    public static String getNoticeString(String name, String conferenceState) {
        // The name goes first; StringBuilder appends a null name as the text "null".
        StringBuilder msgNotice = new StringBuilder();
        msgNotice.append(name);
        Resources resources;
        int resId;
        if (CONFERENCE_STATE_ACTIVE.equals(conferenceState)) {
            resources = VanishApplication.getAppResources();
            resId = R.string.joined_conference_call;
        } else {
            // Any state other than ACTIVE and HANGUP, null included, returns just the name without
            // touching resources; equals runs on the constant, so a null argument throws nothing
            // here.
            if (!CONFERENCE_STATE_HANGUP.equals(conferenceState)) {
                return msgNotice.toString();
            }
            resources = VanishApplication.getAppResources();
            resId = R.string.end_conference_call;
        }

        // No separator is added, so any space between the name and the text must be part of the
        // string resource.
        return msgNotice.append(resources.getString(resId)).toString();
    }

    /**
     * 当前会议状态是否添加到通知栏内
     * 只有在会议成功(ACTIVE)和会议结束(HANGUP)时提示，其它无响应
     */
    public static boolean isStateAddToMsgNotice(String conferenceState) {
        // Returns false for both null and "" before equals is ever called on the argument.
        if (StringUtils.isEmpty(conferenceState)) {
            return false;
        }
        return conferenceState.equals(CONFERENCE_STATE_ACTIVE) || conferenceState.equals(CONFERENCE_STATE_HANGUP);
    }
}
