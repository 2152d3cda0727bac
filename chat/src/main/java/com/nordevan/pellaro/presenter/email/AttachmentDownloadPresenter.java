/*
 * Saves the chosen attachments of a mail on a daemon worker thread and reports the outcome on the
 * main thread through DownloadCallback. downloadAttachments returns a random task id at once.
 * cancelDownload marks that id in a set it shares with the worker. The worker checks and clears
 * the mark only after the save ends, so a cancel changes which callback fires but does not stop
 * the save. Of the callback's methods, only the four outcome ones are called here.
 */
package com.nordevan.pellaro.presenter.email;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.MailReader;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Saves the attachments of an original mail (for forwarding / resending them).
 */
public class AttachmentDownloadPresenter {

    private static final String TAG = "AttachmentDownloadPresenter";

    public interface DownloadCallback {
        void onStateChanged(String originalEmailId, String attachmentCid, int state, String progress);

        void onProgressUpdated(String originalEmailId, String attachmentCid);

        void onContentLoaded(String originalEmailId, EmailContent emailContent);

        void onDownloadSuccess(int taskType, Map<Integer, EmailContent.Attachment> attachmentList);

        void onDownloadFailed(int taskType, int errorCode, String errorMsg);

        void onPartDownloadFailed(int taskType, Map<Integer, EmailContent.Attachment> attachmentList);

        void onDownloadCancelled(String originalEmailId);
    }

    private final DownloadCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the ids of tasks cancelled but not yet finished. It is a concurrent set because the
     * caller's thread adds ids and the worker thread removes them.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public AttachmentDownloadPresenter(DownloadCallback callback) {
        this.callback = callback;
    }

    /** Starts saving; answers the task id that cancelDownload takes. */
    public String downloadAttachments(final int taskType, Activity activity, final String originalEmailId,
                                      final Map<Integer, EmailContent.Attachment> attachments) {
        final String taskId = UUID.randomUUID().toString();
        // The account is read on the caller's thread when the task starts, not when the worker
        // runs.
        final MailAccount account = EmailManager.getCurrentAccount(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<Integer, EmailContent.Attachment> done = null;
                String error = null;
                try {
                    if (account == null) {
                        throw new IllegalStateException("no mail account");
                    }
                    done = MailReader.downloadAttachments(account, originalEmailId, attachments);
                } catch (Exception e) {
                    LogUtils.e(TAG, "downloadAttachments: " + e);
                    // A null exception message becomes the text "null". done stays null, so this
                    // path always ends as onDownloadFailed.
                    error = String.valueOf(e.getMessage());
                }
                // remove both reads and clears the mark, so a cancel that comes after this point
                // has no effect on the task.
                final boolean wasCancelled = cancelled.remove(taskId);
                final Map<Integer, EmailContent.Attachment> result = done;
                final String msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The outcomes are tested in this order: cancelled first; then nothing
                        // saved (a null or empty result, where msg is null if nothing was thrown);
                        // then fewer saved than asked, e.g. 2 of 3 gives onPartDownloadFailed. A
                        // null attachments map skips the size test.
                        if (wasCancelled) {
                            callback.onDownloadCancelled(originalEmailId);
                        } else if (result == null || result.isEmpty()) {
                            callback.onDownloadFailed(taskType, EmailManager.ERROR_SERVER, msg);
                        } else if (attachments != null && result.size() < attachments.size()) {
                            callback.onPartDownloadFailed(taskType, result);
                        } else {
                            callback.onDownloadSuccess(taskType, result);
                        }
                    }
                });
            }
        }, "email-attachments");
        thread.setDaemon(true);
        thread.start();
        return taskId;
    }

    public void cancelDownload(String taskId) {
        if (taskId != null) {
            cancelled.add(taskId);
        }
    }
}
