package com.nordevan.pellaro.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.entity.Self;

/**
 * Whether the user is an administrator of his organisation (then he may invite friends).
 */
public class AdminCheckPresenter {

    /** Gets the result on the main thread. */
    public interface AdminCallback {
        void onResult(boolean isAdmin);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdminCallback callback;

    public AdminCheckPresenter(AdminCallback callback) {
        this.callback = callback;
    }

    public void check() {
        Self self = UserManager.getInstance().getSelf();
        final boolean admin = self != null && self.getAuthority() > 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(admin);
                }
            }
        });
    }
}
