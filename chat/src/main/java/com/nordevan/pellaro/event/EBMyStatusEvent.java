package com.nordevan.pellaro.event;

/**
 * Posted when the user's own status text changed.
 */
public class EBMyStatusEvent {

    public String content;

    public EBMyStatusEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return content;
    }

}
