package com.nordevan.pellaro.presenter.friend;

import com.nordevan.pellaro.presenter.UnreadApplyPresenter;

/**
 * Counts the friend / team applications still waiting for an answer (the contacts tab badge).
 */
public class UnreadCountPresenter {

    /** Gets the count on the main thread. */
    public interface UnreadCountCallback {
        void onCountChanged(int size);
    }

    private UnreadCountCallback callback;

    public UnreadCountPresenter(UnreadCountCallback callback) {
        this.callback = callback;
    }

    /** Counts the requests without an answer that a fetch of the request list brings (the stored ones if it fails). */
    public void loadCount() {
        new UnreadApplyPresenter.UnreadCountPresenter(new UnreadApplyPresenter.UnreadCountPresenter.UnreadCountCallback() {
            @Override
            public void onUnreadCount(int unreadApplyCount) {
                if (callback != null) {
                    callback.onCountChanged(unreadApplyCount);
                }
            }
        }).loadUnreadCount();
    }

    public void destroy() {
        callback = null;
    }
}
