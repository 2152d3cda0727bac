package com.telnevio.weldefen.main.data.domain;

import java.io.Serializable;

/**
 * Parameters handed to the join-meeting page; conferenceId pre-fills the id field.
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
