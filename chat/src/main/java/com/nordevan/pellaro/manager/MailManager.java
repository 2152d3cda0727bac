package com.nordevan.pellaro.manager;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.EmailFetchManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.model.MultiAccount;

/**
 * Runs the periodic fetch of the selected mailbox (at its fetch interval) while mail is enabled
 * for the user, and keeps the mailbox page's state (validation failed, first entry).
 */
public class MailManager {

    private static volatile MailManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private boolean validateFailed;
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
        if (!enabled || validateFailed || !EmailManager.hasMailAccount()) {
            return;
        }
        long interval = EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue();
        handler.postDelayed(fetchTask, interval);
    }

    /** Brings the local mails of the selected mailbox in line with the server now. */
    public void refresh() {
        if (!EmailManager.hasMailAccount() || validateFailed) {
            return;
        }
        EmailManager.setNeedRefresh(true);
        EmailManager.syncDeleteAndRead(VanishApplication.getAppContext());
    }

    public void onFetchIntervalChanged() {
        schedule();
    }

    public boolean isValidateFailed() {
        return validateFailed;
    }

    public void setValidateFailed(boolean validateFailed) {
        this.validateFailed = validateFailed;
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
        validateFailed = false;
        schedule();
    }

    /** A mailbox was (re)validated: start over with it. */
    public void reset() {
        validateFailed = false;
        schedule();
    }

    public boolean isFirstEnter() {
        return firstEnter;
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }
}
