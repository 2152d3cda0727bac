/*
 * Reports the outcome of deleting mails. Every field is final and set only in the constructor.
 */
package com.nordevan.pellaro.event;

import java.util.List;

/** Mails deleted (or failed to be deleted) on the detail page. */
public class EmailDeleteEvent {
    private final boolean success;
    private final String errorMsg;
    /**
     * The caller's list is stored as is, not copied, so later changes to it show through
     * getMailIds.
     */
    private final List<String> mailIds;

    public EmailDeleteEvent(boolean success, String errorMsg, List<String> mailIds) {
        this.success = success;
        this.errorMsg = errorMsg;
        this.mailIds = mailIds;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<String> getMailIds() {
        return mailIds;
    }
}
