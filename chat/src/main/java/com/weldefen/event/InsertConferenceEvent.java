package com.weldefen.event;

import com.weldefen.data.database.biz.pojo.ConferencePojo;

/**
 * Posted when a new conference was created or joined; the home list inserts it.
 */
public class InsertConferenceEvent {

    public ConferencePojo conferencePojo;

    public InsertConferenceEvent(ConferencePojo conferencePojo) {
        this.conferencePojo = conferencePojo;
    }

    public ConferencePojo getConferencePojo() {
        return conferencePojo;
    }

}
