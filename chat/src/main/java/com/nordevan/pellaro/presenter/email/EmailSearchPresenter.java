/*
 * Searches the user's mailbox on the server and returns one page of matches, newest first, to a
 * screen through EmailSearchCallback. searchEmail builds a single JavaMail search term from the
 * non-empty query fields, then a background thread opens the account's store and searches each
 * folder in FOLDERS in turn. Each hit is read, saved to the local email table and collected; the
 * collection is then sorted and cut to the requested count. Every answer is posted to the main
 * thread. The volatile released flag, which searchEmail clears and release sets, lets a screen
 * that has gone away drop answers still in flight.
 */
package com.nordevan.pellaro.presenter.email;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.fetch.MailReader;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.sender.MailSender;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.search.BodyTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

/**
 * Searches the mailbox on the server (inbox and sent): a mail matches when any given term
 * (sender, subject, body, cc, to) does. Pages go back in time from lastSendTime.
 */
public class EmailSearchPresenter {

    private static final String TAG = "EmailSearchPresenter";
    /** More matches than this are not listed. */
    private static final int MAX_RESULTS = 2000;
    /**
     * Searched in this order; a folder the server does not have is skipped.
     */
    private static final String[] FOLDERS = {"INBOX", "Sent"};

    /**
     * Every answer reaches these methods on the main thread. The success answer carries the five
     * query strings back, so the screen can tell which query a result belongs to.
     */
    public interface EmailSearchCallback {
        void onSearchEmailListSuccess(List<EmailInfoPojo> emailList, String from, String title, String content,
                                      String ccWho, String toWho);

        void onSearchEmailFailed(String message);

        void onSearchResultTooLarge();

        void closeFolderConnects(List<Folder> folderList);
    }

    private final EmailSearchCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because release writes it on the main thread while the search thread and the posted
     * runnables read it.
     */
    private volatile boolean released;

    public EmailSearchPresenter(EmailSearchCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null when every field is null or empty; searchEmail treats that as an empty result
     * rather than an error. One field gives its term directly and two or more are joined by
     * OrTerm. For example, subject "invoice" with to "bob" gives an OrTerm of a SubjectTerm and a
     * TO RecipientStringTerm, which matches a mail that has either.
     */
    private static SearchTerm term(String from, String subject, String body, String cc, String to) {
        List<SearchTerm> terms = new ArrayList<>();
        if (!TextUtils.isEmpty(from)) {
            terms.add(new FromStringTerm(from));
        }
        if (!TextUtils.isEmpty(subject)) {
            terms.add(new SubjectTerm(subject));
        }
        if (!TextUtils.isEmpty(body)) {
            terms.add(new BodyTerm(body));
        }
        if (!TextUtils.isEmpty(cc)) {
            terms.add(new RecipientStringTerm(Message.RecipientType.CC, cc));
        }
        if (!TextUtils.isEmpty(to)) {
            terms.add(new RecipientStringTerm(Message.RecipientType.TO, to));
        }
        if (terms.isEmpty()) {
            return null;
        }
        return terms.size() == 1 ? terms.get(0) : new OrTerm(terms.toArray(new SearchTerm[0]));
    }

    public void searchEmail(Context context, final MailAccount account, final String from, final String subject,
                            final String body, final String cc, final String to, final long lastSendTime,
                            final int count) {
        // Cleared on each call, so a presenter that was released can search again; a later release
        // stops this search's answer too.
        released = false;
        final SearchTerm term = term(from, subject, body, cc, to);
        // Both early answers are posted rather than called directly, so the screen always gets
        // them on the main thread and after searchEmail has returned. A missing account is a
        // failure, while a query with no fields is an empty success.
        if (account == null || term == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (account == null) {
                        callback.onSearchEmailFailed("no mail account");
                    } else {
                        callback.onSearchEmailListSuccess(new ArrayList<EmailInfoPojo>(), from, subject, body, cc, to);
                    }
                }
            });
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Store store = null;
                try {
                    // Opened once per search and shared by all folders; the finally block at the
                    // end closes it whatever happens.
                    store = MailSender.openStore(account);
                    List<EmailInfo> found = new ArrayList<>();
                    int total = 0;
                    EmailDao dao = DatabaseManager.getDao(EmailDao.class);
                    for (String name : FOLDERS) {
                        Folder folder = store.getFolder(name);
                        if (!folder.exists()) {
                            continue;
                        }
                        // Read-only is enough because messages are only searched and read here.
                        folder.open(Folder.READ_ONLY);
                        try {
                            // The search runs on the server, so only matching messages come back.
                            Message[] messages = folder.search(term);
                            // The total runs across folders. If INBOX has 1500 hits and Sent has
                            // 600, the total reaches 2100 after Sent, and that folder's messages
                            // are not read before the too-large answer.
                            total += messages.length;
                            if (total > MAX_RESULTS) {
                                break;
                            }
                            for (Message m : messages) {
                                EmailContent content = MailReader.read(folder, m, name, null);
                                // Paging cut: with lastSendTime above zero, only mails sent
                                // strictly before it are kept. A mail sent exactly at 1000 is
                                // skipped when lastSendTime is 1000, so the next page does not
                                // repeat the last mail of the page before it. Zero or less means
                                // the first page.
                                if (lastSendTime > 0 && content.getSendTime() >= lastSendTime) {
                                    continue;
                                }
                                EmailInfo info = MailReader.toEmailInfo(content, m, name);
                                // A non-empty custom box type on the stored row is copied onto the
                                // fresh record before saving, so that saving the record does not
                                // drop it.
                                EmailInfo old = dao.query(info.getMail_id());
                                if (old != null && !TextUtils.isEmpty(old.getCustom_box_type())) {
                                    info.setCustom_box_type(old.getCustom_box_type());
                                }
                                dao.save(info);
                                found.add(info);
                            }
                        } finally {
                            // Closing with false does not expunge; the finally block closes the
                            // folder even when reading a message throws.
                            folder.close(false);
                        }
                    }
                    // The screen released the presenter while the server work ran, so nothing is
                    // posted.
                    if (released) {
                        return;
                    }
                    if (total > MAX_RESULTS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSearchResultTooLarge();
                            }
                        });
                        return;
                    }
                    // Newest first by send time, across both folders, before the page is cut.
                    Collections.sort(found, new Comparator<EmailInfo>() {
                        @Override
                        public int compare(EmailInfo a, EmailInfo b) {
                            return Long.compare(b.getSend_time(), a.getSend_time());
                        }
                    });
                    final List<EmailInfoPojo> page = new ArrayList<>();
                    // Takes at most count records from the front; a count of zero or less gives an
                    // empty page.
                    for (int i = 0; i < found.size() && page.size() < count; i++) {
                        page.add(new EmailInfoPojo(found.get(i)));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                callback.onSearchEmailListSuccess(page, from, subject, body, cc, to);
                            }
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.e(TAG, "searchEmail: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                // String.valueOf turns a null exception message into the text
                                // "null" instead of passing null on.
                                callback.onSearchEmailFailed(String.valueOf(e.getMessage()));
                            }
                        }
                    });
                } finally {
                    // A failure while closing is ignored, so it cannot replace the answer already
                    // posted.
                    if (store != null) {
                        try {
                            store.close();
                        } catch (MessagingException ignored) {
                        }
                    }
                }
            }
        }, "email-search");
        thread.setDaemon(true);
        thread.start();
    }

    /** The page is gone: answers of running searches are dropped. */
    public void release() {
        released = true;
    }
}
