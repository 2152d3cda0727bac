package com.nordevan.pellaro.event;

/**
 * Burn-after-reading countdown state: 3 start, 1 pause (wait), 2 resume.
 */
public class BurnCountDownEvent {

    private int msgType;
    private int state;

    public BurnCountDownEvent(int msgType, int state) {
        this.msgType = msgType;
        this.state = state;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getState() {
        return state;
    }
}
