/*
 * Answers a request for one mail's detail with its content, or an error code and message.
 */
package com.nordevan.pellaro.email.callback;

import com.nordevan.pellaro.email.model.EmailContent;

public interface EmailDetailCallback {

    void onGetDetailSuccess(String emailId, EmailContent emailContent);

    void onGetDetailFailed(int errorCode, String errorMsg);
}
