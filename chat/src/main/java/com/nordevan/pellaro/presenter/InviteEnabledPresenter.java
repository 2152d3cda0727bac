package com.nordevan.pellaro.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.config.SessionConfig;

/**
 * Whether this account may invite people / add contacts (the add-contacts row and the invite button of the contacts
 * tab): every signed-in account may.
 */
public class InviteEnabledPresenter {

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdminCallback callback;

    public InviteEnabledPresenter(AdminCallback callback) {
        this.callback = callback;
    }

    public void checkInviteEnabled() {
        final boolean enabled = SessionConfig.isLoggedIn();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInviteEnabledResult(enabled);
                }
            }
        });
    }

    public void release() {
        callback = null;
    }

    public interface AdminCallback {
        void onInviteEnabledResult(boolean isEnabled);
    }
}
