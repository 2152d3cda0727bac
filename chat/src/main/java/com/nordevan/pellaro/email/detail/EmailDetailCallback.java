/*
 * Delivers a mail's full content by id, or an error code and message when loading fails.
 */
package com.nordevan.pellaro.email.detail;

import com.nordevan.pellaro.email.model.EmailContent;

public interface EmailDetailCallback {

    void onDetailSuccess(String emailId, EmailContent emailContent);

    void onDetailFailed(int errorCode, String errorMsg);
}
