/*
 * Names one mail by id together with the box it belongs to. Listeners can then mark it read in the
 * matching list.
 */
package com.nordevan.pellaro.event;

/** A mail of a box was read. */
public class EmailSetReadEvent {
    private final String emailId;
    private final String boxType;

    public EmailSetReadEvent(String emailId, String boxType) {
        this.emailId = emailId;
        this.boxType = boxType;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getBoxType() {
        return boxType;
    }
}
