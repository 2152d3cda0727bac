package com.weldefen.event;

/**
 * Event telling that a conference changed its state; carries the conference id and the new state.
 */
public class ConfStateChangedEvent {

    public String confId;
    public int state;

    public ConfStateChangedEvent(String confId, int state) {
        this.confId = confId;
        this.state = state;
    }

    public String getConfId() {
        return confId;
    }

    public int getState() {
        return state;
    }

    public int getNewConfState() {
        return state;
    }

}
