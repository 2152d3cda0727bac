/*
 * Event wrapping one ConferencePojo given at construction and returned by getConference as held.
 */
package com.telnevio.weldefen.main.event;

import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

public class ConferenceEvent {

    private ConferencePojo conference;

    public ConferenceEvent(ConferencePojo conference) {
        this.conference = conference;
    }

    public ConferencePojo getConference() {
        return conference;
    }
}
