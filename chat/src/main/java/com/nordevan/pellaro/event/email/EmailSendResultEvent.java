/*
 * Pairs an email with the result of sending it and an optional send state. The fields are public
 * and also readable through getters.
 */
package com.nordevan.pellaro.event.email;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;

/**
 * Result of sending an email.
 */
public class EmailSendResultEvent {

    public EmailInfoPojo emailInfo;
    public int result;
    public int sendState;

    /**
     * sendState stays at its default 0 with this constructor; use the three-argument form to carry
     * it.
     */
    public EmailSendResultEvent(EmailInfoPojo emailInfo, int result) {
        this.emailInfo = emailInfo;
        this.result = result;
    }

    public EmailSendResultEvent(EmailInfoPojo emailInfo, int result, int sendState) {
        this.emailInfo = emailInfo;
        this.result = result;
        this.sendState = sendState;
    }

    public EmailInfoPojo getEmailInfo() {
        return emailInfo;
    }

    public int getResult() {
        return result;
    }

    public int getSendState() {
        return sendState;
    }

}
