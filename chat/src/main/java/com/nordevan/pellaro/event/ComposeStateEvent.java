package com.nordevan.pellaro.event;

/**
 * Typing state of a one-to-one peer: state 1 composing, 0 idle.
 */
public class ComposeStateEvent {

    private String remoteCode;
    private int state;

    public ComposeStateEvent(String remoteCode, int state) {
        this.remoteCode = remoteCode;
        this.state = state;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

    public int getState() {
        return state;
    }
}
