package com.nordevan.pellaro.event;

/**
 * Signal event without data (RefreshRecentMsgEvent).
 */
public class RefreshRecentMsgEvent {

    public RefreshRecentMsgEvent() {
    }
}
