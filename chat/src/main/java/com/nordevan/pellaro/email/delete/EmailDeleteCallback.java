/*
 * Reports the outcome of deleting mails, passing the affected ids on success and on failure.
 */
package com.nordevan.pellaro.email.delete;

import java.util.List;

public interface EmailDeleteCallback {

    void onDeleteSuccess(List<String> deletedIds);

    void onDeleteFailed(List<String> deletedIds, int errorCode, String errorMsg);
}
