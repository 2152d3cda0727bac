package com.weldefen.data.entity;

import java.io.Serializable;

/**
 * What the join meeting page starts with: a meeting id to fill in (from a link or the detail page).
 */
public class GoJoinMeetingPageParams implements Serializable {

    private static final long serialVersionUID = -2284061853349722713L;

    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }
}
