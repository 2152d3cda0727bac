package com.telnevio.weldefen.main.event;

/**
 * Event telling that a conference changed its state (e.g. in progress / ended); carries the
 * conference id and the new state.
 */
public class ConfStateChangedEvent {

    private String confId;
    private int newConfState;

    public ConfStateChangedEvent(String confId, int newConfState) {
        this.confId = confId;
        this.newConfState = newConfState;
    }

    public String getConfId() {
        return confId;
    }

    public int getNewConfState() {
        return newConfState;
    }
}
