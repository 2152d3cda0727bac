package com.nordevan.pellaro.event;

/**
 * Asks the call screens and the call service to hang up the current call.
 */
public class CallHangupEvent {

    public boolean hangupBySelf;

    public CallHangupEvent() {
    }

    public CallHangupEvent(boolean hangupBySelf) {
        this.hangupBySelf = hangupBySelf;
    }

    public boolean isHangupBySelf() {
        return hangupBySelf;
    }

}
