package com.nordevan.pellaro.presenter.friend;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Invite;

/**
 * Counts the friend / team applications still waiting for an answer (the contacts tab badge).
 */
public class UnreadCountPresenter {

    /** Gets the count on the main thread. */
    public interface UnreadCountCallback {
        void onCountChanged(int size);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private UnreadCountCallback callback;

    public UnreadCountPresenter(UnreadCountCallback callback) {
        this.callback = callback;
    }

    public void loadCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long count = DatabaseManager.count(Invite.class, "state = ?",
                        new String[]{String.valueOf(Invite.INVITE_STATE_WAIT)});
                final int size = (int) count;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCountChanged(size);
                        }
                    }
                });
            }
        }, "unread-apply-count").start();
    }

    public void destroy() {
        callback = null;
    }
}
