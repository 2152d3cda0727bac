/*
 * Hands a copy of the given account map to AccountCallback on the main thread, or an error when
 * the map is null.
 */
package com.nordevan.pellaro.presenter.email;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.email.model.MailAccount;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mailboxes set up by the user, for the drawer's account list.
 */
public class EmailAccountPresenter {

    public interface AccountCallback {
        void onError(String message);

        void onSuccess(Map<String, MailAccount> accountMap);
    }

    private final AccountCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EmailAccountPresenter(AccountCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void loadAccounts(Map accountMap) {
        // The copy keeps the source map's iteration order. The cast is unchecked: the raw map is
        // taken to hold name-to-account pairs. The answer is always posted, so it arrives later
        // even when this is called on the main thread.
        final Map<String, MailAccount> map = accountMap == null ? null : new LinkedHashMap<String, MailAccount>(accountMap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    callback.onError("no mail account");
                } else {
                    callback.onSuccess(map);
                }
            }
        });
    }
}
