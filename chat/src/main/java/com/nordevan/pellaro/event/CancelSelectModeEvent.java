package com.nordevan.pellaro.event;

/**
 * Signal event without data (CancelSelectModeEvent).
 */
public class CancelSelectModeEvent {

    public CancelSelectModeEvent() {
    }
}
