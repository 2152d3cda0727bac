/*
 * Prepares the recipients of a mail being written and sends it. Recipients are User objects, and
 * only those with a non-empty e-mail address count as bound; the checks, the suggestion list and
 * the address lists all go through that one test. sendMail first writes the mail into the outbox
 * as a database row plus a JSON file, then sends it over SMTP on its own thread. After a
 * successful send the outbox row is deleted and the details are re-labelled for the Sent folder; a
 * failed mail is saved again with a failed state. Both results are posted as EmailSendResultEvent.
 */
package com.nordevan.pellaro.presenter.email;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DaoManager;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.database.dao.impl.LocalDataDao;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.MailReader;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.sender.MailSender;
import com.nordevan.pellaro.email.sender.MailSenderMessage;
import com.nordevan.pellaro.event.email.EmailSendResultEvent;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

/**
 * The recipients of the mail being written (which contacts have an e-mail address) and its
 * sending over SMTP. A mail waits in the outbox until it is sent; a failed one stays there.
 */
public class AddressPresenter {

    private static final String TAG = "AddressPresenter";

    public interface AddressCallback {
        void onSelectAddressUnBind(List<User> usersTo, List<User> usersCc, List<User> usersBcc,
                                   Map<String, User> notBindEamilUsersMap,
                                   Map<String, List<User>> notBindEamilGroupUsersMap);

        void onSelectAddressHasBind(List<User> usersTo, List<User> usersCc, List<User> usersBcc,
                                    Map<String, List<User>> bindEmailUserMap);

        void onSingleUserBindEmail(User user);

        void onSingleUserUnbindEmail(User user);

        void onGroupOverLimit(User user);

        void onGroupAllUnbind(User user);

        void onGroupBind(User user);

        void onInitToAddressFailed();

        void onBuildMailSendAddressResult(List<User> mailSendAddressListTo, List<User> mailSendAddressListCc,
                                          List<User> mailSendAddressListBcc, List<User> mailSendAddressListToAsTo,
                                          List<User> mailSendAddressListCcAsTo,
                                          List<User> mailSendAddressListBccAsTo, boolean useOverLimit);

        void onGetAllUserInDeptListSuccess(List<User> userList);

        void onGetAllUserInDeptListFailed();

        void onSendEmailFailed(String msg);
    }

    private final AddressCallback callback;
    /**
     * Results of background work are posted to the main thread through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AddressPresenter(AddressCallback callback) {
        this.callback = callback;
    }

    private static boolean hasEmail(User user) {
        return user != null && !TextUtils.isEmpty(user.getEmail());
    }

    private static String keyOf(User user) {
        // The user code is the key when set, otherwise the user name; with neither set, the key is
        // the text "null".
        return !TextUtils.isEmpty(user.getCode()) ? user.getCode() : String.valueOf(user.getUsername());
    }

    private static void collectUnbound(List<User> users, Map<String, User> unbound) {
        if (users == null) {
            return;
        }
        for (User user : users) {
            if (user != null && !hasEmail(user)) {
                // One key means one entry: a user picked in both To and Cc is listed once, at the
                // position where it was first seen.
                unbound.put(keyOf(user), user);
            }
        }
    }

    /** Checks that every picked recipient has an e-mail address. */
    public void checkAddressBind(List<User> usersTo, List<User> usersCc, List<User> usersBcc) {
        // LinkedHashMap keeps the order To, then Cc, then Bcc for the screen.
        Map<String, User> unbound = new LinkedHashMap<>();
        collectUnbound(usersTo, unbound);
        collectUnbound(usersCc, unbound);
        collectUnbound(usersBcc, unbound);
        if (!unbound.isEmpty()) {
            // The group map handed over is always empty in this code, so only single users are
            // checked.
            callback.onSelectAddressUnBind(usersTo, usersCc, usersBcc, unbound, new HashMap<String, List<User>>());
        } else {
            // With every recipient bound, the same lists are handed back unchanged.
            callback.onSelectAddressHasBind(usersTo, usersCc, usersBcc, new HashMap<String, List<User>>());
        }
    }

    private static List<User> bound(List<User> users) {
        List<User> list = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                if (hasEmail(user)) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /** Builds the address lists of the mail from the recipients that have an address. */
    public void sendWithBoundAddresses(List<User> usersTo, List<User> usersCc, List<User> usersBcc, boolean hasGroup) {
        List<User> to = bound(usersTo);
        List<User> cc = bound(usersCc);
        List<User> bcc = bound(usersBcc);
        // Each filtered list is given twice, once for each group of parameters, and useOverLimit
        // is always false; recipients without an address are dropped silently.
        callback.onBuildMailSendAddressResult(to, cc, bcc, to, cc, bcc, false);
    }

    /** The contacts with an e-mail address, for the address suggestions. */
    public void requestAllUserInDeptList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on a worker thread because it queries the local database; the filtered list
                // then goes to the main thread.
                List<User> all = DaoManager.getDao(LocalDataDao.class).getAllUsers();
                final List<User> withEmail = bound(all);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetAllUserInDeptListSuccess(withEmail);
                    }
                });
            }
        }, "email-contacts").start();
    }

    private static EmailContent.Address[] toAddresses(List<User> users) {
        if (users == null) {
            // A null list gives null, not an empty array. keepInOutbox replaces that with an empty
            // array for To but passes null through for Cc and Bcc.
            return null;
        }
        List<EmailContent.Address> list = new ArrayList<>();
        for (User user : users) {
            if (hasEmail(user)) {
                // A missing user name becomes an empty display name.
                list.add(new EmailContent.Address(user.getEmail(), user.getUsername() == null ? "" : user.getUsername()));
            }
        }
        return list.toArray(new EmailContent.Address[0]);
    }

    private static String join(List<User> users) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (User user : users) {
                if (hasEmail(user)) {
                    if (sb.length() > 0) {
                        // The comma goes only between added addresses: addresses a and b with an
                        // unbound user between them give "a,b".
                        sb.append(',');
                    }
                    sb.append(user.getEmail());
                }
            }
        }
        return sb.toString();
    }

    /** Keeps the mail in the outbox: a row, and its content as a JSON file (read by the detail page). */
    private static EmailInfo keepInOutbox(MailAccount account, MailSenderMessage message, String mailId) {
        EmailContent content = new EmailContent();
        content.setMid(mailId);
        content.setFolder("outbox");
        content.setFromAddress(new EmailContent.Address(account.getUserName(),
                message.getSenderName() == null ? "" : message.getSenderName()));
        EmailContent.Address[] to = toAddresses(message.getToUsers());
        content.setToAddress(to == null ? new EmailContent.Address[0] : to);
        content.setCcAddress(toAddresses(message.getCcUsers()));
        content.setBccAddress(toAddresses(message.getBccUsers()));
        content.setSubject(message.getSubject() == null ? "" : message.getSubject());
        // The HTML body wins when present; otherwise the plain text is used.
        String body = !TextUtils.isEmpty(message.getHtmlContent()) ? message.getHtmlContent() : message.getContent();
        content.setContent(body == null ? "" : body);
        content.setAttachments(message.getAttachments());
        content.setInlineAttachmentsMap(message.getInlineAttachments());
        content.setSendTime(System.currentTimeMillis());
        // The JSON file is named mail.json and lives in the attachment directory of this mail id.
        File file = new File(MailReader.attachmentDir(mailId), "mail.json");
        try {
            // Parent folders are created first, and the stream is closed in finally so that a
            // failed write does not leave the file open.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(GsonHelper.getInstance().toJson(content).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Set only after a full write, so a failed write leaves the local path empty while the
            // row below is still saved.
            content.setLocal_path(file.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.e(TAG, "keep outbox file: " + e);
        }
        // The preview replaces each tag with a space and trims, so "<p>Hi</p>" becomes "Hi". The
        // encrypted and has-attachment flags are stored as 1 or 0, and the mail is marked seen.
        EmailInfo info = new EmailInfo(mailId, "outbox", account.getUserName(), content.getSubject(),
                body == null ? "" : body.replaceAll("<[^>]+>", " ").trim(), content.getSendTime(),
                message.isEncrypt() ? 1 : 0, message.getAttachments() != null && !message.getAttachments().isEmpty() ? 1 : 0,
                com.nordevan.email.util.EmailFlagUtil.FLAG_SEEN, content.getLocal_path(), null,
                join(message.getToUsers()), 0, GsonHelper.getInstance().toJson(bound(message.getToUsers())),
                GsonHelper.getInstance().toJson(bound(message.getCcUsers())));
        info.setSender(account.getUserName());
        info.setFolder_path("outbox");
        info.setCustom_box_type("normal");
        // Saved before sending, so the mail shows in the outbox while the send runs.
        DatabaseManager.getDao(EmailDao.class).save(info);
        return info;
    }

    /**
     * Sends the mail over SMTP (the sent copy goes to the Sent folder). The mail waits in the
     * outbox meanwhile and leaves it once sent; a failure is reported and the mail stays there.
     */
    public void sendMail(Activity activity, final MailSenderMessage message) {
        // Checked on the calling thread; without an account or message, the failure callback runs
        // at once and synchronously.
        final MailAccount account = EmailManager.getCurrentAccount(false);
        if (account == null || message == null) {
            callback.onSendEmailFailed("no mail account");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A random id keeps each attempt's outbox row and attachment directory apart.
                String outboxId = "outbox-" + UUID.randomUUID().toString();
                EmailInfo outbox = keepInOutbox(account, message, outboxId);
                try {
                    MimeMessage sent = MailSender.send(account, message);
                    // The outbox row is deleted by its temporary id before the details switch to
                    // the server's Message-ID and the Sent folder. The changed info is posted in
                    // the event, and this code does not save it again.
                    DatabaseManager.getDao(EmailDao.class).delete(outboxId);
                    outbox.setMail_id(sent.getMessageID());
                    outbox.setBox_type("Sent");
                    outbox.setFolder_path("Sent");
                    outbox.setLocal_path(null);
                    // Send state 1 marks a sent mail here, and 2 a failed one.
                    outbox.setSend_state(1);
                    final EmailInfoPojo pojo = new EmailInfoPojo(outbox);
                    EventBus.getDefault().post(new EmailSendResultEvent(pojo, 1, 1));
                } catch (final Exception e) {
                    LogUtils.e(TAG, "sendMail: " + e);
                    outbox.setSend_state(2);
                    // Saved again with state 2, so the failed mail stays in the outbox.
                    DatabaseManager.getDao(EmailDao.class).save(outbox);
                    EventBus.getDefault().post(new EmailSendResultEvent(new EmailInfoPojo(outbox), 0, 2));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The error reaches the screen on the main thread; a null message
                            // shows as "null".
                            callback.onSendEmailFailed(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "email-send");
        thread.start();
    }
}
