/*
 * Sends a friend request for a user code and reports to the listener either success or failure
 * with the server's message.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Sends a friend request to a user (api/friend/apply); the server's message is shown as a toast on failure.
 */
public class ApplyFriendPresenter {

    private ApplyFriendListener listener;

    public ApplyFriendPresenter(ApplyFriendListener listener) {
        this.listener = listener;
    }

    public void applyFriend(String code) {
        InviteApi.applyFriend(code, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (listener == null) {
                    return;
                }
                // Only STATUS_SUCCESS counts as sent; any other status passes the server's msg on.
                if (entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    listener.onApplySuccess();
                } else {
                    listener.onApplyFailed(entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    // A network failure has no server message, so the listener must accept a null
                    // errorMsg.
                    listener.onApplyFailed(null);
                }
            }
        });
    }

    /**
     * Clearing the listener turns later responses into no-ops; call this when the page goes away.
     */
    public void destroy() {
        listener = null;
    }

    public interface ApplyFriendListener {
        void onApplySuccess();

        void onApplyFailed(String errorMsg);
    }
}
