package com.nordevan.pellaro.event.call;

/**
 * A phone (GSM) call started ringing or went on (true) or ended (false) while the app may be in a
 * SIP call or meeting.
 */
public class EventOtherCallReceive {

    private final boolean otherCallOn;

    public EventOtherCallReceive(boolean otherCallOn) {
        this.otherCallOn = otherCallOn;
    }

    public boolean isOtherCallOn() {
        return otherCallOn;
    }

    public boolean isIncoming() {
        return otherCallOn;
    }

    public boolean isReceived() {
        return otherCallOn;
    }
}
