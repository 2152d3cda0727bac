/*
 * Gives a screen the unread count of one mail folder, either fresh from the server or from the
 * folder row kept in the local database. Both ways run on a new thread, look up the row by account
 * user name and folder name, and hand the result to answer. answer posts it to the main thread.
 * Because the callback is read only when the post runs, release drops any count that arrives after
 * the screen is gone.
 */
package com.nordevan.pellaro.presenter.email;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.sender.MailSender;
import com.nordevan.pellaro.utils.LogUtils;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * The unread count of a folder: asked from the server (and kept), or read from the kept folder row.
 */
public class FolderUnreadPresenter {

    private static final String TAG = "FolderUnreadPresenter";

    public interface FolderUnreadCallback {
        void onFolderInfoLoaded(EmailFolderInfo emailFolderInfoCache);
    }

    private FolderUnreadCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FolderUnreadPresenter(FolderUnreadCallback callback) {
        this.callback = callback;
    }

    private static EmailFolderInfo cached(MailAccount account, EmailFolderInfo folderInfo) {
        // The first row for this account and folder name; a null folder name is looked up as "".
        // The result may be null when nothing has been kept yet.
        return DatabaseManager.queryFirst(EmailFolderInfo.class, "email = ? AND folder_name = ?",
                new String[]{account.getUserName(), folderInfo.getFolderName() == null ? "" : folderInfo.getFolderName()}, null);
    }

    private void answer(final EmailFolderInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so a release in between
                // drops the answer.
                if (callback != null) {
                    callback.onFolderInfoLoaded(info);
                }
            }
        });
    }

    /** Asks the server for the folder's unread count and keeps it. */
    public void refreshUnread(final MailAccount account, final EmailFolderInfo folderInfo) {
        if (account == null || folderInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Store store = null;
                try {
                    store = MailSender.openStore(account);
                    // The folder path "outbox" is not asked from the server; its count is stored
                    // as 0.
                    String path = "outbox".equals(folderInfo.getFolderPath()) ? null : folderInfo.getFolderPath();
                    int unread = 0;
                    if (path != null) {
                        Folder folder = store.getFolder(path);
                        // A folder the server does not have also counts as 0, and that zero is
                        // stored.
                        unread = folder.exists() ? folder.getUnreadMessageCount() : 0;
                    }
                    EmailFolderInfo row = cached(account, folderInfo);
                    if (row == null) {
                        // When no row exists yet, one is built from the folder's name and path;
                        // otherwise the existing row keeps its other fields and only the count
                        // changes.
                        row = new EmailFolderInfo(unread, folderInfo.getFolderName(), account.getUserName(), folderInfo.getFolderPath());
                    }
                    row.setUnReadCount(unread);
                    DatabaseManager.insertOrReplace(row);
                    // The caller's folder object is updated too, from this background thread.
                    folderInfo.setUnReadCount(unread);
                    answer(row);
                } catch (MessagingException e) {
                    // A server failure is only logged, so the screen gets no answer for this
                    // refresh.
                    LogUtils.e(TAG, "refreshUnread: " + e);
                } finally {
                    if (store != null) {
                        try {
                            store.close();
                        } catch (MessagingException ignored) {
                        }
                    }
                }
            }
        }, "email-unread").start();
    }

    /** The kept unread count of the folder. */
    public void loadCachedUnread(final MailAccount account, final EmailFolderInfo folderInfo) {
        if (account == null || folderInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // May answer null when the folder has no kept row.
                answer(cached(account, folderInfo));
            }
        }, "email-unread").start();
    }

    /** The screen is gone: counts still on their way are dropped. */
    public void release() {
        callback = null;
    }
}
