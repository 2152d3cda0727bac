package com.nordevan.pellaro.event.channel;

/**
 * Channel refresh signal; the type says what to reload.
 */
public class MomentListRefreshEvent {
    private final int type;

    public MomentListRefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
