/*
 * Manages the logged-in user's mail accounts and runs mailbox operations against the selected one.
 * The accounts live as one MultiAccount JSON per user in SharedPreferences. They are cached in a
 * static field tagged with the key they came from, so switching user reloads them. Delete and sync
 * connect over IMAP on a new daemon thread, change the server and the EmailInfo rows through
 * EmailDao, and post callbacks through a main-looper Handler. One unfinished draft per user is
 * kept in a second preferences file as an id plus JSON, and a delete of the draft's id only clears
 * that local draft.
 */
package com.nordevan.pellaro.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.model.MultiAccount;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.fetch.MailReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.search.MessageIDTerm;

/**
 * The user's mailboxes: the configured mail accounts (kept per user in SharedPreferences) and the
 * selected one; the mail pages read the account to connect with IMAP / SMTP.
 */
public class EmailManager {

    private static final String TAG = "EmailManager";
    private static final String PREFS = "email_accounts";

    /**
     * The cached accounts: null until first read, and again after clear or a reloading
     * getCurrentAccount.
     */
    private static MultiAccount multiAccount;
    /**
     * The preferences key that multiAccount was loaded under, compared with key() to detect a
     * switch of user.
     */
    private static String multiAccountKey;
    /**
     * Set by syncDeleteAndRead after each finished pass. It is volatile because the sync thread
     * writes it and other threads read it.
     */
    private static volatile boolean needRefresh;

    private static SharedPreferences sp() {
        return VanishApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * One entry per user, "accounts_" plus the user's code, so the accounts of different users on
     * one device stay apart.
     */
    private static String key() {
        return "accounts_" + SessionConfig.getUserCode(VanishApplication.getAppContext());
    }

    /** The accounts of the logged-in user (loaded again when another user is logged in). */
    public static synchronized MultiAccount getMultiAccount() {
        // Reloads when nothing is cached or the user has changed. Unreadable JSON is logged, and
        // an empty MultiAccount is used instead.
        if (multiAccount == null || !key().equals(multiAccountKey)) {
            String json = sp().getString(key(), null);
            MultiAccount loaded = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    loaded = GsonHelper.getInstance().getGson().fromJson(json, MultiAccount.class);
                } catch (JsonSyntaxException e) {
                    LogUtils.w(TAG, "load accounts: " + e);
                }
            }
            multiAccount = loaded != null ? loaded : new MultiAccount();
            // Records which user the cache now belongs to.
            multiAccountKey = key();
        }
        return multiAccount;
    }

    public static MultiAccount getInstance() {
        return getMultiAccount();
    }

    public static MultiAccount getMailAccountInfo() {
        return getMultiAccount();
    }

    private static synchronized void store() {
        // Serializes the whole cache and writes it with apply(), which updates the in-memory
        // preferences at once and writes to disk in the background.
        sp().edit().putString(key(), GsonHelper.getInstance().toJson(getMultiAccount())).apply();
    }

    /** The selected account (null when none is configured); reload: read the stored state again. */
    public static synchronized MailAccount getCurrentAccount(boolean reload) {
        if (reload) {
            // Dropping the cache makes getMultiAccount read the stored JSON again.
            multiAccount = null;
        }
        return getMultiAccount().getSelectedAccount();
    }

    public static MailAccount getMailAccount(boolean reload) {
        return getCurrentAccount(reload);
    }

    /** The address of the selected account ("" when none). */
    public static String getEmailAccount(boolean reload) {
        MailAccount account = getCurrentAccount(reload);
        // Also returns "" when the selected account has no user name.
        return account == null || account.getUserName() == null ? "" : account.getUserName();
    }

    public static boolean hasMailAccount() {
        // True only when at least one account is stored.
        Map map = getMultiAccount().getMailAccountMap();
        return map != null && !map.isEmpty();
    }

    /** Adds or updates an account; select: it becomes the selected one. */
    public static synchronized void saveMailAccount(MailAccount account, boolean select) {
        if (account == null) {
            return;
        }
        // The account is changed in the cache first, and store() then persists the whole
        // MultiAccount.
        getMultiAccount().addMailAccountToMap(account);
        if (select) {
            // The selection is recorded by the account's user name.
            getMultiAccount().setCurrentLoginAccountAddress(account.getUserName());
        }
        store();
    }

    /** Result codes of removeMailAccount. */
    public static final int REMOVE_ERROR = -1;
    public static final int REMOVE_NONE_LEFT = 0;
    public static final int REMOVE_SELECTED_CHANGED = 1;
    public static final int REMOVE_OTHER = 2;

    /**
     * Removes an account. Returns -1 on a bad address, 0 when no account is left, 1 when the
     * selected account was removed and another one (now selected) remains, 2 when an account other
     * than the selected one was removed.
     */
    public static synchronized int removeMailAccount(String address, boolean save) {
        if (TextUtils.isEmpty(address)) {
            return REMOVE_ERROR;
        }
        MultiAccount m = getMultiAccount();
        // Checked before the removal, while the address can still be the selected key.
        boolean wasSelected = address.equals(m.getSelectedAccountKey());
        m.removeMailAccountFromMap(address);
        Map map = m.getMailAccountMap();
        int result;
        // With no account left, the selection is cleared.
        if (map == null || map.isEmpty()) {
            m.setCurrentLoginAccountAddress(null);
            result = REMOVE_NONE_LEFT;
        } else if (wasSelected) {
            // The new selection is the first key in the map's iteration order, so which account
            // that is depends on the map type MultiAccount uses.
            Object next = map.keySet().iterator().next();
            m.setCurrentLoginAccountAddress(next == null ? null : String.valueOf(next));
            result = REMOVE_SELECTED_CHANGED;
        } else {
            result = REMOVE_OTHER;
        }
        // With save false the change lives in the cache only, until a later store() persists it or
        // a reload discards it.
        if (save) {
            store();
        }
        return result;
    }

    public static int removeMailAccountFromMap(String address, boolean save) {
        return removeMailAccount(address, save);
    }

    /** Forgets the account bound to the user's own address. */
    public static void clearEmail(Context context) {
        // The address bound to the user's session; if it is empty, nothing is removed.
        String bound = SessionConfig.getEmail(context);
        if (!TextUtils.isEmpty(bound)) {
            // Always persisted, so the removal survives a restart.
            removeMailAccount(bound, true);
        }
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    /** Forgets the loaded accounts in memory (log out / exit); the stored ones stay with the user. */
    public static synchronized void clear() {
        // The preferences are left untouched, and the next getMultiAccount reloads from them.
        multiAccount = null;
        needRefresh = false;
    }

    public static void release() {
        clear();
    }

    // ------------------------------------------------------------ mailbox operations
    // The server side goes over IMAP (javax.mail) with the selected account; the local copies are
    // the EmailInfo rows. Callbacks are answered on the main thread.

    private static final String DRAFT_PREFS = "email_draft";
    /**
     * Posts callbacks onto the main thread, so UI code in them runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Error code given to the callbacks when no account is set or the server refuses. */
    public static final int ERROR_NO_ACCOUNT = 1;
    /**
     * Passed to onDeleteFailed whenever doDelete throws, together with the exception message.
     */
    public static final int ERROR_SERVER = 2;

    private static SharedPreferences draftSp() {
        // Draft storage is separate from the account preferences.
        return VanishApplication.getAppContext().getSharedPreferences(DRAFT_PREFS, Context.MODE_PRIVATE);
    }

    private static String draftKey() {
        // Per-user key: the draft content is stored under it and the draft id under it plus "_id".
        return "draft_" + SessionConfig.getUserCode(VanishApplication.getAppContext());
    }

    private static void runInBackground(Runnable r) {
        // Each call starts its own daemon thread, so two operations may run at the same time and
        // in any order.
        Thread t = new Thread(r, "email-op");
        t.setDaemon(true);
        t.start();
    }

    /** Opens the IMAP store of the selected account; null without an account. */
    private static Store openStore() throws MessagingException {
        MailAccount account = getCurrentAccount(false);
        // A configured account without a fetch host counts as no account.
        if (account == null || TextUtils.isEmpty(account.getFetcherServerHost())) {
            return null;
        }
        // Any nonzero SSL setting selects imaps; zero selects plain imap.
        boolean ssl = account.getFetcherServerSSL() != 0;
        String protocol = ssl ? "imaps" : "imap";
        Properties props = new Properties();
        props.put("mail.store.protocol", protocol);
        // Timeouts are in milliseconds, 15 s to connect and 30 s per read, so a silent server
        // can't block the worker forever.
        props.put("mail." + protocol + ".connectiontimeout", "15000");
        props.put("mail." + protocol + ".timeout", "30000");
        // Session.getInstance creates a new session on each call rather than sharing the default
        // one.
        Session session = Session.getInstance(props);
        Store store = session.getStore(protocol);
        // A port of -1 makes javax.mail use the protocol's default, and an empty or non-numeric
        // port keeps that value. Example: " 993 " trims to 993.
        int port = -1;
        try {
            if (!TextUtils.isEmpty(account.getFetcherServerPort())) {
                port = Integer.parseInt(account.getFetcherServerPort().trim());
            }
        } catch (NumberFormatException ignored) {
        }
        String user = account.getUserName();
        // With isAuthWithShortName the login is the part before the first @, so user@host logs in
        // as user.
        if (account.isAuthWithShortName() && user != null && user.contains("@")) {
            user = user.substring(0, user.indexOf('@'));
        }
        // Throws MessagingException on a failed connection or login, which the callers' handlers
        // report or log.
        store.connect(account.getFetcherServerHost(), port, user, account.getPassword());
        return store;
    }

    /** The messages of a folder that carry this mail id (Message-ID header, or the IMAP UID). */
    private static Message[] find(Folder folder, String mailId) throws MessagingException {
        Message[] found = folder.search(new MessageIDTerm(mailId));
        List<Message> exact = new ArrayList<>();
        // the server's search matches every Message-ID that contains the id
        for (Message m : found == null ? new Message[0] : found) {
            // Keeps only the messages whose id from MailReader.idOf equals mailId exactly.
            if (mailId.equals(MailReader.idOf(folder, m))) {
                exact.add(m);
            }
        }
        found = exact.toArray(new Message[0]);
        // Falls back to treating an all-digit id as an IMAP UID when no exact Message-ID match
        // exists and the folder supports UIDs. Example: 4711 looks up UID 4711.
        if (found.length == 0 && folder instanceof UIDFolder && mailId.matches("\\d+")) {
            Message m = ((UIDFolder) folder).getMessageByUID(Long.parseLong(mailId));
            found = m == null ? new Message[0] : new Message[]{m};
        }
        return found == null ? new Message[0] : found;
    }

    private static String folderOf(String mailId, String boxType) {
        // Takes the folder from the stored row when it can: its folder_path first, then its
        // box_type, then the given boxType, and finally INBOX.
        EmailInfo info = DatabaseManager.getDao(EmailDao.class).query(mailId);
        if (info != null && !TextUtils.isEmpty(info.getFolder_path())) {
            return info.getFolder_path();
        }
        if (info != null && !TextUtils.isEmpty(info.getBox_type())) {
            return info.getBox_type();
        }
        return TextUtils.isEmpty(boxType) ? "INBOX" : boxType;
    }

    /**
     * Deletes mails: the local draft when the id is the draft's, otherwise on the server (flag
     * DELETED + expunge) and the local row. Returns the ids that were deleted.
     */
    private static List<String> doDelete(List<String> mailIds, String boxType) throws MessagingException {
        List<String> done = new ArrayList<>();
        List<String> remote = new ArrayList<>();
        // Ids equal to the draft's id are handled locally and never reach the server; empty ids
        // are skipped.
        String draftId = getDraftId();
        for (String id : mailIds) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (id.equals(draftId)) {
                clearDraft();
                done.add(id);
            } else {
                remote.add(id);
            }
        }
        // No server connection is opened when only drafts were deleted.
        if (remote.isEmpty()) {
            return done;
        }
        Store store = openStore();
        if (store == null) {
            // Without an account the whole call fails with this exception.
            throw new MessagingException("no mail account");
        }
        try {
            for (String id : remote) {
                String folderName = folderOf(id, boxType);
                Folder folder = store.getFolder(folderName);
                // A folder missing on the server leaves nothing to delete there, so only the local
                // row is removed and the id counts as deleted.
                if (folder == null || !folder.exists()) {
                    DatabaseManager.getDao(EmailDao.class).delete(id);
                    done.add(id);
                    continue;
                }
                // READ_WRITE is needed to set flags, and close(true) in finally expunges the
                // messages flagged DELETED.
                folder.open(Folder.READ_WRITE);
                try {
                    for (Message m : find(folder, id)) {
                        // Every exact match is flagged, and an id with no match on the server
                        // still has its local row removed below.
                        m.setFlag(Flags.Flag.DELETED, true);
                    }
                } finally {
                    folder.close(true);
                }
                // The local row is removed only after the folder has closed without throwing.
                DatabaseManager.getDao(EmailDao.class).delete(id);
                done.add(id);
            }
        } finally {
            try {
                // Close failures are ignored so they neither replace the result nor hide the
                // original exception.
                store.close();
            } catch (MessagingException ignored) {
            }
        }
        return done;
    }

    /** Deletes one mail, no answer wanted. */
    public static void deleteEmail(Context context, final String mailId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are only logged, since this overload has no callback.
                    doDelete(Collections.singletonList(mailId), null);
                } catch (MessagingException e) {
                    LogUtils.e(TAG, "deleteEmail: " + e);
                }
            }
        });
    }

    /** Deletes one mail (the detail page). */
    public static void deleteEmail(Context context, final String mailId,
                                   final com.nordevan.pellaro.email.callback.EmailDeleteCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<String> done;
                String error = null;
                try {
                    // The id is deleted with no box type, so folderOf relies on the stored row or
                    // falls back to INBOX.
                    done = doDelete(Collections.singletonList(mailId), null);
                } catch (MessagingException e) {
                    LogUtils.e(TAG, "deleteEmail: " + e);
                    // On failure the callback gets an empty id list and the exception message.
                    done = new ArrayList<>();
                    error = e.getMessage();
                }
                final List<String> result = done;
                final String msg = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check runs on the main thread, after the deletion has already
                        // run.
                        if (callback == null) {
                            return;
                        }
                        if (msg == null) {
                            callback.onDeleteSuccess(result);
                        } else {
                            callback.onDeleteFailed(result, ERROR_SERVER, msg);
                        }
                    }
                });
            }
        });
    }

    /** Deletes the picked mails of a mailbox (the list's edit mode). */
    public static void deleteEmails(Context context, final List<String> mailIds, final String boxType,
                                    final com.nordevan.pellaro.email.delete.EmailDeleteCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<String> done;
                String error = null;
                try {
                    // A null list counts as empty, so nothing is deleted and success is reported
                    // with no ids.
                    done = doDelete(mailIds == null ? new ArrayList<String>() : mailIds, boxType);
                } catch (MessagingException e) {
                    LogUtils.e(TAG, "deleteEmails: " + e);
                    done = new ArrayList<>();
                    error = e.getMessage();
                }
                final List<String> result = done;
                final String msg = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (msg == null) {
                            callback.onDeleteSuccess(result);
                        } else {
                            callback.onDeleteFailed(result, ERROR_SERVER, msg);
                        }
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------ the unfinished mail (draft)

    private static String getDraftId() {
        // Null when no draft is stored.
        return draftSp().getString(draftKey() + "_id", null);
    }

    private static void clearDraft() {
        // Removes the id and the content in one edit, so neither outlives the other.
        draftSp().edit().remove(draftKey() + "_id").remove(draftKey()).apply();
    }

    /**
     * Keeps the mail being written as the unfinished draft (one per user, stored locally) and
     * answers its id; a later save replaces it under the same id.
     */
    public static void saveDraft(Context context, final Object mailSenderMessage,
                                 final com.nordevan.pellaro.email.callback.EmailSendCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Reuses the stored id so that repeated saves overwrite one draft; the first save
                // creates a random UUID.
                String id = getDraftId();
                if (id == null) {
                    id = UUID.randomUUID().toString();
                }
                // Stores the Gson JSON of whatever object was passed, and readDraft later parses
                // that JSON as EmailContent.
                String json = GsonHelper.getInstance().toJson(mailSenderMessage);
                // Id and content are written in one apply(), so they change together.
                draftSp().edit().putString(draftKey() + "_id", id).putString(draftKey(), json).apply();
                final String savedId = id;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(savedId);
                        }
                    }
                });
            }
        });
    }

    /** Forgets the unfinished draft (the mail was sent or dropped). */
    public static void deleteDraft(Context context, String draftId) {
        String id = getDraftId();
        // A null id, no stored draft, or the draft's own id clears the local draft. Any other id
        // is taken as a server mail and deleted in the background without a callback.
        if (draftId == null || id == null || draftId.equals(id)) {
            clearDraft();
        } else {
            deleteEmail(context, draftId);
        }
    }

    /** The unfinished draft as EmailContent (null content when there is none). */
    private static EmailContent readDraft() {
        // Reads the draft content; null when nothing is stored.
        String json = draftSp().getString(draftKey(), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonHelper.getInstance().fromJson(json, EmailContent.class);
    }

    /** Answers the unfinished draft (the list page asks whether to continue it). */
    public static void getEmailDetail(final com.nordevan.pellaro.email.detail.EmailDetailCallback callback) {
        // Runs on the caller's thread, unlike the other operations. With no draft it answers a
        // null id and null content.
        if (callback == null) {
            return;
        }
        callback.onDetailSuccess(getDraftId(), readDraft());
    }

    /** Answers the unfinished draft (the write page fills its fields from it). */
    public static void getEmailDetail(Context context,
                                      final com.nordevan.pellaro.email.callback.EmailDetailCallback callback) {
        if (callback == null) {
            return;
        }
        // Gives the same synchronous answer as the other overload, through a different callback
        // type.
        callback.onGetDetailSuccess(getDraftId(), readDraft());
    }

    // ------------------------------------------------------------ sync

    /**
     * Brings the local inbox in line with the server: rows whose mail was deleted elsewhere are
     * removed, and mails read elsewhere (SEEN on the server) are marked read here.
     */
    public static void syncDeleteAndRead(Context context) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Store store = null;
                try {
                    // With no account the sync returns and does nothing.
                    store = openStore();
                    if (store == null) {
                        return;
                    }
                    EmailDao dao = DatabaseManager.getDao(EmailDao.class);
                    // Only the local INBOX rows are compared; rows of other boxes are left alone.
                    List<EmailInfo> local = dao.queryByBox("INBOX");
                    if (local == null || local.isEmpty()) {
                        return;
                    }
                    List<com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo> deleted = new ArrayList<>();
                    List<com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo> read = new ArrayList<>();
                    Folder inbox = store.getFolder("INBOX");
                    // READ_ONLY is enough because nothing changes on the server, and close(false)
                    // below expunges nothing.
                    inbox.open(Folder.READ_ONLY);
                    try {
                        for (EmailInfo info : local) {
                            String id = info.getMail_id();
                            // A row without a mail id can't be matched and is kept.
                            if (TextUtils.isEmpty(id)) {
                                continue;
                            }
                            Message[] found = find(inbox, id);
                            // An id the server no longer has, by Message-ID or by UID, is taken as
                            // deleted elsewhere, so its local row is removed and reported.
                            if (found.length == 0) {
                                dao.delete(id);
                                deleted.add(new com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo(info));
                                continue;
                            }
                            // Only the first match is checked. A row is marked read when the
                            // server has SEEN and the local flag isn't read yet, so rows already
                            // read aren't saved again.
                            if (found[0].isSet(Flags.Flag.SEEN)
                                    && !com.nordevan.email.util.EmailFlagUtil.isRead(info.getFlag())) {
                                info.setFlag(com.nordevan.email.util.EmailFlagUtil.markRead(info.getFlag()));
                                dao.save(info);
                                read.add(new com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo(info));
                            }
                        }
                    } finally {
                        inbox.close(false);
                    }
                    // Set after every completed pass, whether or not any row changed.
                    setNeedRefresh(true);
                    // The inbox list takes the changes over from these events.
                    if (!deleted.isEmpty()) {
                        // Events are posted from the worker thread and carry the changed rows as
                        // EmailInfoPojo.
                        com.ypy.eventbus.EventBus.getDefault().post(new com.nordevan.pellaro.event.email.SyncDeletedEmailEvent(deleted));
                    }
                    if (!read.isEmpty()) {
                        com.ypy.eventbus.EventBus.getDefault().post(new com.nordevan.pellaro.event.email.SyncReadEmailEvent(read));
                    }
                } catch (MessagingException e) {
                    // A connection or folder error ends the pass early: rows handled before it
                    // stay changed, and no refresh flag or events follow.
                    LogUtils.e(TAG, "syncDeleteAndRead: " + e);
                } finally {
                    if (store != null) {
                        try {
                            // Closing is attempted whenever a store was opened, including after
                            // the early returns.
                            store.close();
                        } catch (MessagingException ignored) {
                        }
                    }
                }
            }
        });
    }
}
