/*
 * Loads one mail, marks it read on the server and saves its attachments, each on its own daemon
 * worker thread, and reports the outcome on the main thread through Callback. getEmailDetail
 * prefers a local JSON copy of the mail when filePath names an existing file; otherwise it reads
 * the mail from the server with the current account. downloadAttachments returns a task id.
 * cancelDownload marks that id in a set the worker checks after the save, so a cancelled task ends
 * with no callback at all rather than stopping the save.
 */
package com.nordevan.pellaro.presenter.email;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.MailReader;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.EmailContent.Attachment;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One mail: its detail (from the server, or from a locally kept file), marking it read, and
 * saving its attachments.
 */
public class EmailDetailPresenter {

    private static final String TAG = "EmailDetailPresenter";

    public interface Callback {
        void onGetEmailDetailSuccess(String emailId, EmailContent emailContent);

        void onGetEmailDetailFailed(String msg);

        void onSetEmailReadSuccess(String email_id, String boxType);

        void onSetEmailReadFailed(String email_id, String mailboxType, int errorCode, String errorMsg);

        void onDownloadAttachmentFailed(int taskKey, int errorCode, String errorMsg);

        void onDownloadAttachmentSuccess(int taskKey, Map<Integer, Attachment> map);

        void onDownloadPartAttachment(int taskKey, Map<Integer, Attachment> map);
    }

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds task ids marked by cancelDownload and cleared by the worker that owns them. It is
     * concurrent because the two sides run on different threads.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public EmailDetailPresenter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each task gets a fresh daemon thread, so pending work does not keep the process alive.
     */
    private static void start(Runnable r) {
        Thread t = new Thread(r, "email-detail");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Reads the whole file as UTF-8. The buffer is sized from file.length(), and read is looped
     * because one call may return fewer bytes. If the file turns out shorter than its reported
     * length, the loop stops at end of stream and the unfilled tail stays zero bytes.
     */
    private static String readFile(File file) throws java.io.IOException {
        byte[] data = new byte[(int) file.length()];
        java.io.FileInputStream in = new java.io.FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            // Closing in finally releases the stream even when a read fails.
            in.close();
        }
        return new String(data, "UTF-8");
    }

    public void getEmailDetail(Activity activity, final String emailId, final String boxType, final String filePath) {
        start(new Runnable() {
            @Override
            public void run() {
                EmailContent content = null;
                String error = null;
                try {
                    // A local file wins over the server. A path that is empty, missing or a
                    // directory falls back to reading from the server.
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
                        // Gson gives null for empty text; then content and error both stay null,
                        // and the failure callback gets a null message.
                        content = GsonHelper.getInstance().fromJson(readFile(new File(filePath)), EmailContent.class);
                    } else {
                        MailAccount account = EmailManager.getCurrentAccount(false);
                        if (account == null) {
                            error = "no mail account";
                        } else {
                            content = MailReader.readMail(account, emailId, boxType, false);
                            if (content == null) {
                                error = "mail not found";
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "getEmailDetail: " + e);
                    error = String.valueOf(e.getMessage());
                }
                final EmailContent result = content;
                final String msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onGetEmailDetailSuccess(emailId, result);
                        } else {
                            callback.onGetEmailDetailFailed(msg);
                        }
                    }
                });
            }
        });
    }

    public void setEmailRead(Activity activity, final String emailId, final String boxType) {
        // The account is taken on the caller's thread, at the moment of the call.
        final MailAccount account = EmailManager.getCurrentAccount(false);
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account == null) {
                        throw new IllegalStateException("no mail account");
                    }
                    MailReader.setSeen(account, emailId, boxType, true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSetEmailReadSuccess(emailId, boxType);
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.e(TAG, "setEmailRead: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the other paths, the message is passed as it is, so it can be
                            // null.
                            callback.onSetEmailReadFailed(emailId, boxType, EmailManager.ERROR_SERVER, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /** Saves the attachments (keyed by list position); answers a task id for cancelDownload. */
    public String downloadAttachments(final int taskKey, Activity activity, final String emailId,
                                      final Map<Integer, Attachment> map) {
        final String taskId = UUID.randomUUID().toString();
        final MailAccount account = EmailManager.getCurrentAccount(false);
        start(new Runnable() {
            @Override
            public void run() {
                Map<Integer, Attachment> done = null;
                String error = null;
                try {
                    if (account == null) {
                        throw new IllegalStateException("no mail account");
                    }
                    done = MailReader.downloadAttachments(account, emailId, map);
                } catch (Exception e) {
                    LogUtils.e(TAG, "downloadAttachments: " + e);
                    error = String.valueOf(e.getMessage());
                }
                // A cancelled task is dropped silently: it gets no callback of any kind, and its
                // mark is cleared from the set. A cancel made after this check still gets a normal
                // outcome.
                if (cancelled.remove(taskId)) {
                    return;
                }
                final Map<Integer, Attachment> result = done;
                final String msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No result, or an empty one, is a failure with ERROR_SERVER and the
                        // caught message, which is null if nothing was thrown. Fewer entries than
                        // asked, e.g. 1 of 3, is a partial save. A null request map counts any
                        // non-empty result as full success.
                        if (result == null || result.isEmpty()) {
                            callback.onDownloadAttachmentFailed(taskKey, EmailManager.ERROR_SERVER, msg);
                        } else if (map != null && result.size() < map.size()) {
                            callback.onDownloadPartAttachment(taskKey, result);
                        } else {
                            callback.onDownloadAttachmentSuccess(taskKey, result);
                        }
                    }
                });
            }
        });
        return taskId;
    }

    /**
     * This only marks the id. An unknown or already finished id stays in the set and changes no
     * outcome.
     */
    public void cancelDownload(String taskId) {
        if (taskId != null) {
            cancelled.add(taskId);
        }
    }
}
