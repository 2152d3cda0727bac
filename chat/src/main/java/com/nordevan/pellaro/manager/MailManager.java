package com.nordevan.pellaro.manager;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.fetch.MailReader;
import com.nordevan.pellaro.event.EmailListRefreshEvent;
import com.nordevan.pellaro.event.email.EmailAccountValidateFailedEvent;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NotifyUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.EmailFetchManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.model.MultiAccount;

/**
 * Runs the periodic fetch of the selected mailbox (at its fetch interval) while mail is enabled
 * for the user and he is logged in, and keeps the mailbox page's state (validation failed, first
 * entry).
 */
public class MailManager {

    private static volatile MailManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    /** The user whose selected mailbox failed validation (null: none). */
    private String validateFailedUser;
    private boolean firstEnter = true;

    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            schedule();
        }
    };

    public static MailManager getInstance() {
        if (instance == null) {
            synchronized (MailManager.class) {
                if (instance == null) {
                    instance = new MailManager();
                }
            }
        }
        return instance;
    }

    /** Mail is allowed for the user (the organisation granted it): start the periodic fetch. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(fetchTask);
        if (!enabled || isValidateFailed() || !loggedIn() || !EmailManager.hasMailAccount()) {
            return;
        }
        long interval = EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue();
        handler.postDelayed(fetchTask, interval);
    }

    /**
     * Fetches the new inbox mails of the selected mailbox (the inbox list is told of them) and
     * brings the local mails in line with the server. A refused login is told to the mailbox page.
     */
    public void refresh() {
        final MailAccount account = loggedIn() ? EmailManager.getCurrentAccount(false) : null;
        if (account == null || isValidateFailed()) {
            return;
        }
        final String user = userCode();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                try {
                    long since = account.getLastFetchTime();
                    List<EmailInfo> fresh = MailReader.fetch(account, "INBOX", since, now, 30);
                    // the user who asked logged out meanwhile: nothing of his is shown or kept
                    if (!isLoggedIn(user)) {
                        return;
                    }
                    // new mail is noticed (when the user keeps notices on), not a first load
                    if (since > 0 && EmailFetchManager.getInstance().isNoticeEnabled()) {
                        for (EmailInfo info : fresh) {
                            NotifyUtil.show(info.getSender_name(), info.getTitle());
                        }
                    }
                    account.setLastFetchTime(now);
                    EmailManager.saveMailAccount(account, false);
                    if (!fresh.isEmpty()) {
                        List<EmailInfoPojo> inbox = new ArrayList<>();
                        List<EmailInfo> rows = DatabaseManager.getDao(EmailDao.class).queryByBox("INBOX");
                        for (int i = 0; rows != null && i < rows.size() && i < 30; i++) {
                            inbox.add(new EmailInfoPojo(rows.get(i)));
                        }
                        EmailManager.setNeedRefresh(true);
                        EventBus.getDefault().post(new EmailListRefreshEvent(inbox, 4));
                    }
                    EmailManager.syncDeleteAndRead(VanishApplication.getAppContext());
                } catch (AuthenticationFailedException e) {
                    LogUtils.e("MailManager", "refresh refused: " + e.getMessage());
                    if (isLoggedIn(user)) {
                        EventBus.getDefault().post(new EmailAccountValidateFailedEvent());
                    }
                } catch (Exception e) {
                    LogUtils.e("MailManager", "refresh: " + e);
                }
            }
        }, "email-refresh");
        thread.setDaemon(true);
        thread.start();
    }

    /** A user is logged in: the stored login and the session in memory, as DataSyncHelper.syncData checks. */
    private static boolean loggedIn() {
        return SessionConfig.isLoggedIn(VanishApplication.getAppContext()) && UserManager.getInstance().isLoggedIn();
    }

    /** The code of the user logged in now; a mail job remembers it when it starts. */
    public static String userCode() {
        return SessionConfig.getUserCode(VanishApplication.getAppContext());
    }

    /** That user is still the one logged in: a mail job begun before a log-out keeps and shows nothing after it. */
    public static boolean isLoggedIn(String user) {
        return loggedIn() && user.equals(userCode());
    }

    public void onFetchIntervalChanged() {
        schedule();
    }

    public boolean isValidateFailed() {
        return validateFailedUser != null && validateFailedUser.equals(userCode());
    }

    public void setValidateFailed(boolean validateFailed) {
        validateFailedUser = validateFailed ? userCode() : null;
        schedule();
    }

    /** The server refused the selected mailbox: stop fetching it. */
    public void onValidateFailed() {
        setValidateFailed(true);
        MailAccount account = EmailManager.getCurrentAccount(false);
        if (account != null) {
            account.setValidatePassed(false);
        }
    }

    /** The selected mailbox was removed: stop fetching it. */
    public void clearSelectedAccount() {
        MultiAccount multiAccount = EmailManager.getMultiAccount();
        if (multiAccount != null && !EmailManager.hasMailAccount()) {
            multiAccount.setCurrentLoginAccountAddress(null);
        }
        validateFailedUser = null;
        schedule();
    }

    /** A mailbox was (re)validated: start over with it. */
    public void reset() {
        validateFailedUser = null;
        schedule();
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }
}
