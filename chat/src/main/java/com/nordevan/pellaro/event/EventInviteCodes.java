package com.nordevan.pellaro.event;

import java.util.List;

/**
 * User codes picked to be invited into the running group meeting.
 */
public class EventInviteCodes {

    public List<String> codes;

    public EventInviteCodes(List<String> codes) {
        this.codes = codes;
    }
}
