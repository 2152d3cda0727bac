package com.nordevan.pellaro.event;

/**
 * Carries the total unread count for the chat tab badge.
 */
public class EBRefreshUnReadEvent {

    public int count;

    public EBRefreshUnReadEvent() {
    }

    public EBRefreshUnReadEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
