/*
 * Checks a mailbox's credentials by letting MailSender log in on a daemon thread. A passed account
 * is then kept through EmailManager, and MailManager is reset. validate() re-checks the selected
 * account, while validate(activity, address, password) builds an account either from a kept one or
 * from default settings. Every outcome is posted to the main looper as one of four kinds: success,
 * refused login, network error or other error. A refusal's time is stored in a static field shared
 * by all instances, so together with MailManager's failed flag it can answer a quick re-check
 * without contacting the server.
 */
package com.nordevan.pellaro.presenter.email;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.sender.MailSender;
import com.nordevan.pellaro.email.validate.ValidateTypeConstants;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.retorfit.entity.MailBoxSettings;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

/**
 * Validates a mailbox: logs in to its IMAP store and SMTP transport. A passed account is kept
 * (and selected) through EmailManager.
 */
public class AccountValidatePresenter {

    private static final String TAG = "AccountValidatePresenter";

    public interface ValidateCallback {
        void onValidateSuccess(int validateType, MailAccount mailAccount);

        /** The server refused the login (wrong account or password); the exception carries its answer. */
        void onValidateFailed(MailAccount mailAccount, Exception e);

        default void onNetworkError(MailAccount mailAccount, String errorMsg) {
        }

        default void onNetworkError(MailAccount mailAccount, Exception e) {
        }

        /** The server could not be reached. */
        default void onNetworkErrorWithException(MailAccount mailAccount, Exception e) {
            // By default both routes end in the matching onNetworkError overload, which does
            // nothing unless overridden.
            onNetworkError(mailAccount, e);
        }

        /** Any other failure (bad settings, protocol errors). */
        default void onCommonError(MailAccount mailAccount, String errorMsg) {
            onNetworkError(mailAccount, errorMsg);
        }
    }

    /**
     * Milliseconds, compared against lastRefusal.
     */
    private static final long RETRY_PAUSE = 3000L;
    /**
     * Static and volatile: it is written on the worker thread and read by validate() on the
     * caller's thread, across every presenter instance.
     */
    private static volatile long lastRefusal;

    private final ValidateCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AccountValidatePresenter(ValidateCallback callback) {
        this.callback = callback;
    }

    /** Validates the selected mailbox again (its password may have changed on the server). */
    public void validate() {
        MailAccount account = EmailManager.getCurrentAccount(false);
        if (account == null) {
            // Even the missing-account case is reported later through the handler, like every
            // other outcome.
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onValidateFailed(null, new MessagingException("no mail account"));
                    }
                }
            });
            return;
        }
        // The mailbox page asks again right after a refusal; a login refused moments ago is not
        // tried again at once (the page's retry button does, later).
        if (MailManager.getInstance().isValidateFailed()
                && System.currentTimeMillis() - lastRefusal < RETRY_PAUSE) {
            // Both the MailManager flag and the time window must hold. For example, a refusal at
            // 10000 ms and a new request at 11000 ms give 1000 < 3000, so onCommonError is posted;
            // at 13500 ms the login runs again.
            final MailAccount refused = account;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCommonError(refused, "validation refused");
                    }
                }
            });
            return;
        }
        // The selected account is re-checked as TYPE_AUTHORIZE, which the success callback reports
        // back.
        run(account, ValidateTypeConstants.TYPE_AUTHORIZE);
    }

    /**
     * Validates an address and password. A mailbox kept before keeps its server settings; a new
     * one takes the MailBoxSettings defaults (IMAP 993 / SMTP 465 over SSL) with the address's
     * domain as host.
     */
    public void validate(Activity activity, String address, String password) {
        // A null address becomes empty, and surrounding spaces are dropped before the lookup so
        // that a padded address still finds its kept account.
        address = address == null ? "" : address.trim();
        MailAccount account = new MailAccount();
        int type = ValidateTypeConstants.TYPE_ADD;
        Map<String, MailAccount> kept = EmailManager.getInstance().getMailAccountMap();
        MailAccount old = kept == null ? null : kept.get(address);
        if (old != null) {
            // A kept account lends all its settings and turns the check into TYPE_AUTHORIZE; only
            // the user name and password are replaced below.
            account.copyData(old);
            type = ValidateTypeConstants.TYPE_AUTHORIZE;
        } else {
            MailBoxSettings settings = new MailBoxSettings();
            // Everything after the last '@' is the domain, used as host only where the defaults
            // leave the host empty; an address without '@' gives an empty domain.
            String domain = address.contains("@") ? address.substring(address.lastIndexOf('@') + 1) : "";
            account.setFetcherServerHost(TextUtils.isEmpty(settings.getFetcherServerHost()) ? domain : settings.getFetcherServerHost());
            account.setFetcherServerPort(settings.getFetcherServerPort());
            account.setFetcherServerSSL(settings.getFetcherServerSSL());
            account.setSenderServerHost(TextUtils.isEmpty(settings.getSenderServerHost()) ? domain : settings.getSenderServerHost());
            account.setSenderServerPort(settings.getSenderServerPort());
            account.setSenderServerSSL(settings.getSenderServerSSL());
            account.setAuthWithShortName(settings.isAuthWithShortName());
            account.setP2PEncrypt(settings.isP2PEncrypt());
        }
        account.setUserName(address);
        account.setPassword(password);
        run(account, type);
    }

    private void run(final MailAccount account, final int validateType) {
        // Captured before the thread starts, so the worker can tell whether the same user is still
        // logged in when the answer arrives.
        final String user = MailManager.userCode();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks on the network, which is why the work runs on its own thread.
                    MailSender.validate(account);
                    // the user who asked logged out meanwhile: nothing of his is kept or shown
                    if (!MailManager.isLoggedIn(user)) {
                        return;
                    }
                    // Only a passed account is saved, and it is saved before the success callback
                    // is posted.
                    account.setValidatePassed(true);
                    EmailManager.saveMailAccount(account, true);
                    MailManager.getInstance().reset();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onValidateSuccess(validateType, account);
                            }
                        }
                    });
                } catch (final AuthenticationFailedException e) {
                    // This catch must come before the MessagingException one because
                    // AuthenticationFailedException extends it. A refusal is reported through
                    // onValidateFailed and stamps lastRefusal.
                    LogUtils.e(TAG, "refused: " + e.getMessage());
                    if (!MailManager.isLoggedIn(user)) {
                        return;
                    }
                    account.setValidatePassed(false);
                    lastRefusal = System.currentTimeMillis();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onValidateFailed(account, e);
                            }
                        }
                    });
                } catch (final MessagingException e) {
                    LogUtils.e(TAG, "validate: " + e);
                    // A network failure is an IOException as the next or cause exception, or an
                    // UnknownHostException cause; anything else goes to onCommonError with the
                    // message.
                    final boolean network = e.getNextException() instanceof IOException
                            || e.getCause() instanceof IOException || e.getCause() instanceof UnknownHostException;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            if (network) {
                                callback.onNetworkErrorWithException(account, e);
                            } else {
                                callback.onCommonError(account, e.getMessage());
                            }
                        }
                    });
                } catch (final RuntimeException e) {
                    LogUtils.e(TAG, "validate: " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // String.valueOf turns a null message into the text "null".
                                callback.onCommonError(account, String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        }, "email-validate");
        // As a daemon, the thread does not hold up the runtime's exit.
        thread.setDaemon(true);
        thread.start();
    }

    private void post(Runnable r) {
        // Every callback runs on the main thread through this handler.
        handler.post(r);
    }
}
