/*
 * Loads a mailbox's folder list, either from the local email folder table or from the mail server,
 * each on a new worker thread. The list is delivered on the main thread through FolderCallback,
 * tagged FROM_LOCAL or FROM_NET. The server path builds four fixed entries and adds the server's
 * other message folders. It then replaces the account's rows in the table with the new list and
 * only then answers. A null list, from a missing account or a server error, becomes onFailed.
 */
package com.nordevan.pellaro.presenter.email;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.sender.MailSender;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * The folders of a mailbox: inbox, sent, outbox, spam, then the server's other folders, with
 * unread counts; kept in the email folder table.
 */
public class EmailFolderPresenter {

    private static final String TAG = "EmailFolderPresenter";
    public static final int FROM_LOCAL = 0;
    public static final int FROM_NET = 1;

    public interface FolderCallback {
        void onFailed();

        void onSuccess(List<EmailFolderInfo> emailFolderInfoList, int from);
    }

    private final FolderCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EmailFolderPresenter(FolderCallback callback) {
        this.callback = callback;
    }

    /**
     * Each answer, including the early null-account ones, is posted, so the callbacks always run
     * later on the main thread.
     */
    private void answer(final List<EmailFolderInfo> list, final int from) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (list == null) {
                    callback.onFailed();
                } else {
                    callback.onSuccess(list, from);
                }
            }
        });
    }

    /** The folders kept locally for the account. */
    public void loadFromLocal(Context context, final MailAccount account) {
        if (account == null) {
            answer(null, FROM_LOCAL);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EmailFolderInfo> list = DatabaseManager.getDao(EmailDao.class).queryFolders(account.getUserName());
                answer(list, FROM_LOCAL);
            }
        }, "email-folders").start();
    }

    /** Lists the folders of the server (with unread counts) and keeps them. */
    public void loadFromNet(Context context, final MailAccount account) {
        if (account == null) {
            answer(null, FROM_NET);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Store store = null;
                try {
                    store = MailSender.openStore(account);
                    String email = account.getUserName();
                    List<EmailFolderInfo> list = new ArrayList<>();
                    Folder inbox = store.getFolder("INBOX");
                    int inboxUnread = inbox.exists() ? inbox.getUnreadMessageCount() : 0;
                    // The fixed entries come first, in this order. In each, the second argument is
                    // the shown name and the fourth the full name on the server, as in the loop
                    // below. Only INBOX gets an unread count; Sent, outbox and Spam get 0, and
                    // Spam points at INBOX.
                    list.add(new EmailFolderInfo(inboxUnread, "INBOX", email, "INBOX"));
                    Folder sent = store.getFolder("Sent");
                    list.add(new EmailFolderInfo(0, "Sent", email, "Sent"));
                    list.add(new EmailFolderInfo(0, "outbox", email, "outbox"));
                    list.add(new EmailFolderInfo(0, "Spam", email, "INBOX"));
                    // list("*") walks every folder below the root at any depth. INBOX, in any
                    // case, and the Sent folder are skipped because they are already listed.
                    // Folders that only hold other folders are skipped too, e.g. a parent with no
                    // messages of its own.
                    for (Folder folder : store.getDefaultFolder().list("*")) {
                        String name = folder.getFullName();
                        if ("INBOX".equalsIgnoreCase(name) || name.equals(sent.getFullName())
                                || (folder.getType() & Folder.HOLDS_MESSAGES) == 0) {
                            continue;
                        }
                        list.add(new EmailFolderInfo(folder.getUnreadMessageCount(), folder.getName(), email, name));
                    }
                    // The account's old rows are deleted before the new ones are saved, so the
                    // table mirrors the last server list. A null user name matches rows whose
                    // email is empty.
                    DatabaseManager.delete(EmailFolderInfo.class, "email = ?", new String[]{email == null ? "" : email});
                    EmailDao dao = DatabaseManager.getDao(EmailDao.class);
                    for (EmailFolderInfo info : list) {
                        dao.saveFolder(info);
                    }
                    answer(list, FROM_NET);
                } catch (MessagingException e) {
                    // Only MessagingException is caught. The store is closed either way, and a
                    // failure to close it is ignored.
                    LogUtils.e(TAG, "loadFromNet: " + e);
                    answer(null, FROM_NET);
                } finally {
                    if (store != null) {
                        try {
                            store.close();
                        } catch (MessagingException ignored) {
                        }
                    }
                }
            }
        }, "email-folders").start();
    }
}
