package com.nordevan.pellaro.event.channel;

/**
 * A discussion was created or changed: type 1 load the newer ones, 2 reload the list, 3 refresh the one discussion named.
 */
public class MomentCreatedEvent {
    private final int type;
    private String discussId;

    public MomentCreatedEvent(int type) {
        this.type = type;
    }

    public MomentCreatedEvent(int type, String discussId) {
        this.type = type;
        this.discussId = discussId;
    }

    public int getType() {
        return type;
    }

    public String getDiscussId() {
        return discussId;
    }
}
