package com.nordevan.pellaro.event.email;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;

import java.util.List;

/** Mails found deleted on the server by the sync. */
public class SyncDeletedEmailEvent {
    private final List<EmailInfoPojo> emails;

    public SyncDeletedEmailEvent(List<EmailInfoPojo> emails) {
        this.emails = emails;
    }

    public List<EmailInfoPojo> getEmails() {
        return emails;
    }
}
