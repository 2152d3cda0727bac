package com.nordevan.pellaro.event;

/**
 * Signal event without data (CloseActivityEvent).
 */
public class CloseActivityEvent {

    public CloseActivityEvent() {
    }
}
