/*
 * Runs two independent network checks for the guide flow and reports both through the same
 * onStateLoaded/onFailed pair. A screen that uses both cannot tell from the callback which answer
 * arrived. verifyInviteCode turns the reply status into 1 or 0. loadState reads the "state" entry
 * of the payload map. Every callback path checks the callback first, so nothing is reported after
 * release.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NumberParser;

import java.util.Map;

/**
 * 引导流程的P层：校验邀请码（结果 1 有效, 0 无效），以及读取用户的VPN状态（1 开启）.
 * Both answers arrive in onStateLoaded; onFailed reports a failed request.
 */
public class GuidePresenter {

    private static final String TAG = "GuidePresenter";

    private InviteCodeCallback callback;

    public interface InviteCodeCallback {
        void onStateLoaded(int state);

        void onFailed();
    }

    public GuidePresenter(InviteCodeCallback callback) {
        this.callback = callback;
    }

    /**
     * 校验邀请码
     */
    public void verifyInviteCode(String inviteCode) {
        LogUtils.info(TAG, "verifyInviteCode");
        Context context = VanishApplication.getAppContext();
        PasswordApi.verifyInviteCode(inviteCode, new ApiCallback<BaseEntity<Object>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // Replies that arrive after release are dropped before the entity is looked at.
                if (callback == null) {
                    return;
                }
                // Only a null entity counts as a failure here. Any other reply is an answer, and a
                // non-success status means the code is invalid, not that the request failed.
                if (entity == null) {
                    callback.onFailed();
                    return;
                }
                callback.onStateLoaded(entity.getStatus() == ApiCallback.STATUS_SUCCESS ? 1 : 0);
            }

            @Override
            public void onFail() {
                // super.onFail runs before the presenter's own failure report.
                super.onFail();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * 读取用户的VPN状态
     */
    public void loadState(String userCode) {
        LogUtils.info(TAG, "loadState");
        Context context = VanishApplication.getAppContext();
        PasswordApi.getVpnState(userCode, new ApiCallback<BaseEntity<Map<String, String>>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<Map<String, String>> entity) {
                if (callback == null) {
                    return;
                }
                // Unlike the invite check, a non-success status or a missing payload is reported
                // as a failure, not as state 0.
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                    callback.onFailed();
                    return;
                }
                // 0 is passed as the fallback value for the "state" entry. A payload of
                // {"state":"1"} reports 1.
                callback.onStateLoaded(NumberParser.parseInt(entity.getPayload().get("state"), 0));
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * 界面销毁时释放回调
     */
    public void release() {
        callback = null;
    }
}
