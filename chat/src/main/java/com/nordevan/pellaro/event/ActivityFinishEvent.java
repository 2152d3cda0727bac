package com.nordevan.pellaro.event;

/**
 * Signal event without data: pages listening for it (the person card) close themselves.
 */
public class ActivityFinishEvent {

    public ActivityFinishEvent() {
    }
}
