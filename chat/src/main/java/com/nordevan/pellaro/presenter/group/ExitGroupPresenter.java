/*
 * Asks the server to remove the current user from a group and tells the screen how it went. exit
 * checks the group code and turns the loading state on. It then calls GroupApi.quitGroup; on a
 * success status it posts a GroupChangeEvent on EventBus so other parts of the app can drop the
 * group. Loading, success and failure each go to two callback names with the same result.
 */
package com.nordevan.pellaro.presenter.group;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.GroupChangeEvent;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

/**
 * Leaves a group (a group meeting's group) on the server.
 */
public class ExitGroupPresenter {

    private static final String TAG = "ExitGroupPresenter";

    /**
     * Results of the presenter. The two meeting screens name them differently; each is called with
     * the same result, so a screen overrides the names it uses.
     */
    public interface ExitGroupCallback {
        default void onLoading(boolean show) {
        }

        default void onProgressChanged(boolean show) {
        }

        default void onExitSuccess(String groupCode) {
        }

        default void onExitGroupSuccess(String groupCode) {
        }

        default void onExitFailed(String groupCode) {
        }

        default void onExitGroupError(String errorMsg) {
        }
    }

    private final ExitGroupCallback callback;

    public ExitGroupPresenter(ExitGroupCallback callback) {
        this.callback = callback;
    }

    /**
     * The context is not used; this name just leads to exit.
     */
    public void exitGroup(Context context, String groupCode) {
        exit(groupCode);
    }

    public void exit(final String groupCode) {
        // An empty or null code is reported as a failure with no message, without turning loading
        // on and without any request.
        if (TextUtils.isEmpty(groupCode)) {
            LogUtils.e(TAG, "exit: no group");
            failed(groupCode, null);
            return;
        }
        // Turned on before the request and turned off again in both onSuccess and onFail, so the
        // screen's loading state never stays on.
        loading(true);
        GroupApi.quitGroup(groupCode, new ApiCallback<BaseEntity<Object>>(null, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                loading(false);
                // Only a body whose status equals STATUS_SUCCESS counts as leaving; a reply with
                // any other status is a failure that carries the server's message.
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    // This user left: type 2 (removed) for the group.
                    GroupChangeEvent event = new GroupChangeEvent(2, groupCode, SessionConfig.getUserCode());
                    event.groupCode = groupCode;
                    EventBus.getDefault().post(event);
                    // Both success names are called, in this order, for screens that override
                    // either one.
                    if (callback != null) {
                        callback.onExitSuccess(groupCode);
                        callback.onExitGroupSuccess(groupCode);
                    }
                } else {
                    failed(groupCode, entity == null ? null : entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                loading(false);
                failed(groupCode, null);
            }
        });
    }

    /**
     * Both names get the same flag.
     */
    private void loading(boolean show) {
        if (callback != null) {
            callback.onLoading(show);
            callback.onProgressChanged(show);
        }
    }

    /**
     * One name receives the group code and the other receives the message, which is null when the
     * request itself failed.
     */
    private void failed(String groupCode, String msg) {
        if (callback != null) {
            callback.onExitFailed(groupCode);
            callback.onExitGroupError(msg);
        }
    }
}
