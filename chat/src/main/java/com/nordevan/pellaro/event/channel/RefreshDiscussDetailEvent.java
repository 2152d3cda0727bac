package com.nordevan.pellaro.event.channel;

/**
 * Channel refresh signal; the type says what to reload.
 */
public class RefreshDiscussDetailEvent {
    private final int type;

    public RefreshDiscussDetailEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
