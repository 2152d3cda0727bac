package com.nordevan.pellaro.event;

/**
 * This user's own group meeting call changed: type 0 = the call to the meeting is connected,
 * 1 = it ended (or failed).
 */
public class CallStateEvent {

    public static final int CONNECTED = 0;
    public static final int ENDED = 1;

    private final int type;

    public CallStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return type;
    }
}
