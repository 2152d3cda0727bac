/*
 * Describes one conference participant as parsed by Gson: avatar, user id, conference display name
 * and a nested ConferenceState. The two expanded-name fields have no JSON key and are filled only
 * through their setters. The hand-up and screen-share accessors read and write through the nested
 * state, so callers never need to check it for null. Reads return a default when the state is
 * absent, and writes create the state on demand.
 */
package com.telnevio.weldefen.main.data.domain.conference;

import com.google.gson.annotations.SerializedName;

public class ParticipantPojo {

    @SerializedName("userAvatar")
    private String avatar;
    @SerializedName("userId")
    private String code;
    @SerializedName("userConferenceName")
    private String name;
    @SerializedName("statusList")
    private ConferenceState status;
    private String nameExpandInParticipantList;
    private String nameExpandInConf;

    public String getAvatar() {
        return avatar;
    }

    public String getCode() {
        return code;
    }

    public int getHandUp() {
        // With no status, hand-up reads as 1, while screen share below reads as 0 in the same
        // case.
        if (status == null) {
            return 1;
        }
        return status.getHandup();
    }

    public String getName() {
        return name;
    }

    public String getNameExpandInConf() {
        return nameExpandInConf;
    }

    public String getNameExpandInParticipantList() {
        return nameExpandInParticipantList;
    }

    public int getScreenShare() {
        if (status == null) {
            return 0;
        }
        return status.getScreenShare();
    }

    public ConferenceState getStatus() {
        return status;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHandUp(int handUp) {
        // A lazily created state starts with every other value at 0, so setting hand-up alone also
        // makes mute, screen share and video read as 0.
        if (status == null) {
            status = new ConferenceState();
        }
        status.setHandup(handUp);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameExpandInConf(String nameExpandInConf) {
        this.nameExpandInConf = nameExpandInConf;
    }

    public void setNameExpandInParticipantList(String nameExpandInParticipantList) {
        this.nameExpandInParticipantList = nameExpandInParticipantList;
    }

    public void setScreenShare(int screenShare) {
        if (status == null) {
            status = new ConferenceState();
        }
        status.setScreenShare(screenShare);
    }

    public void setStatus(ConferenceState status) {
        this.status = status;
    }
}
