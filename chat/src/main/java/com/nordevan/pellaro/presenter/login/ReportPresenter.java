package com.nordevan.pellaro.presenter.login;

import android.os.Handler;
import android.os.Looper;

/**
 * 换机验证通过后通知登录界面重新登录.
 * The verified device is trusted by the server now, so the screen runs its login again
 * (onLoginReady); onLoginDone closes its waiting state.
 */
public class ReportPresenter {

    private ReportCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface ReportCallback {
        void onLoginReady();

        void onLoginDone();
    }

    public ReportPresenter(ReportCallback callback) {
        this.callback = callback;
    }

    /**
     * 验证成功，继续登录
     */
    public void notifyLoginSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (LoginPresenter.pendingAccount == null) {
                    // Nothing waits for this check any more.
                    callback.onLoginDone();
                } else {
                    callback.onLoginReady();
                }
            }
        });
    }
}
