package com.nordevan.pellaro.event.email;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;

import java.util.List;

/** Mails found read on the server by the sync. */
public class SyncReadEmailEvent {
    private final List<EmailInfoPojo> emails;

    public SyncReadEmailEvent(List<EmailInfoPojo> emails) {
        this.emails = emails;
    }

    public List<EmailInfoPojo> getEmails() {
        return emails;
    }
}
