package com.nordevan.pellaro.event;

/**
 * Burn-after-reading countdown state of a message type ("txt", "img"...): 3 start, 1 pause (wait), 2 resume.
 */
public class BurnCountDownEvent {

    private String msgType;
    private int state;

    public BurnCountDownEvent(String msgType, int state) {
        this.msgType = msgType;
        this.state = state;
    }

    public String getMsgType() {
        return msgType;
    }

    public int getState() {
        return state;
    }
}
