package com.nordevan.pellaro.event;

/**
 * Posted when a contact's info (memo name) changed.
 */
public class PersonInfoRefreshEvent {

    public String remoteCode;

    public PersonInfoRefreshEvent(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

}
