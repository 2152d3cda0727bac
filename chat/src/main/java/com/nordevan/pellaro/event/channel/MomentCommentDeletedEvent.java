package com.nordevan.pellaro.event.channel;

/**
 * Channel refresh signal; the type says what to reload.
 */
public class MomentCommentDeletedEvent {
    private final int type;

    public MomentCommentDeletedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
