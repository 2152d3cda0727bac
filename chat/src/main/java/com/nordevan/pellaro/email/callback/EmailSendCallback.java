/*
 * Reports a send result: the mailbox id on success, the exception on failure.
 */
package com.nordevan.pellaro.email.callback;

public interface EmailSendCallback {

    void onSuccess(String mailBoxId);

    void onFail(Exception exception);
}
