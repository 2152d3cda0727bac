package com.nordevan.pellaro.event.email;

/** A spam mail was moved back to the inbox. */
public class EmailMoveToNormalEvent {
    private final String emailId;

    public EmailMoveToNormalEvent(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }
}
