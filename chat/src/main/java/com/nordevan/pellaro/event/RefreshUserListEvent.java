package com.nordevan.pellaro.event;

/**
 * Signal event without data (RefreshUserListEvent).
 */
public class RefreshUserListEvent {

    public RefreshUserListEvent() {
    }
}
