/*
 * Sends and checks SMS verification codes through PasswordApi and reports each outcome to a
 * PresenterCallback. sendSmsCode ends in onSendSuccess or onSendFailed; verifyCode ends in
 * onPayloadReceived with the server's payload or in onCancel. A failed reply that carries a server
 * message also shows it as a toast. The callback is the only state, and release() nulls it.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 手机号注册、找回密码、绑定手机的短信验证码P层（type 0 注册, 1 找回密码, 2 绑定手机）.
 * A checked code gives a validate token, which the register or reset request then carries.
 */
public class RegisterPresenter {

    private static final String TAG = "RegisterPresenter";

    private PresenterCallback callback;

    /**
     * Sending reports through onSendSuccess or onSendFailed, and verifying through
     * onPayloadReceived or onCancel.
     */
    public interface PresenterCallback {
        void onSendSuccess();

        void onSendFailed();

        void onPayloadReceived(VerifyPayload payload);

        void onCancel();
    }

    public RegisterPresenter(PresenterCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送验证码
     *
     * @param type        短信类型
     * @param countryCode 国家代码
     * @param phone       手机号
     */
    public void sendSmsCode(int type, String countryCode, String phone) {
        LogUtils.info(TAG, "sendSmsCode type=" + type);
        // Uses the application context because sendSmsCode takes no Context, unlike verifyCode,
        // which uses the caller's.
        Context context = VanishApplication.getAppContext();
        PasswordApi.sendSmsCode(countryCode, phone, type, new ApiCallback<BaseEntity<Object>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (callback == null) {
                    return;
                }
                // A missing entity and a non-success status both count as failure.
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    callback.onSendSuccess();
                } else {
                    // Shows the server's message, if any, before telling the screen that the send
                    // failed.
                    showMsg(entity);
                    callback.onSendFailed();
                }
            }

            @Override
            public void onFail() {
                // The base class handling runs first, then the screen is told; with no callback
                // only the base handling happens.
                super.onFail();
                if (callback != null) {
                    callback.onSendFailed();
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    public void verifyCode(Context context, String code, String countryCode, String phone, int type) {
        LogUtils.info(TAG, "verifyCode type=" + type);
        PasswordApi.verifySmsCode(countryCode, phone, code, type,
                new ApiCallback<BaseEntity<VerifyPayload>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<VerifyPayload> entity) {
                        if (callback == null) {
                            return;
                        }
                        // Only a success status delivers the payload; anything else ends in
                        // onCancel after the message toast.
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            callback.onPayloadReceived(entity.getPayload());
                        } else {
                            showMsg(entity);
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onFail() {
                        // A transport failure also ends in onCancel, so the screen handles a
                        // rejected code and a failed request alike.
                        super.onFail();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
    }

    /**
     * 界面销毁时释放回调，之后到达的结果不再通知界面
     */
    public void release() {
        callback = null;
    }

    private void showMsg(BaseEntity<?> entity) {
        // Shows no toast for a null entity or for a null or empty message; StringUtils.isEmpty
        // covers both null and "".
        if (entity != null && !StringUtils.isEmpty(entity.getMsg())) {
            ToastUtils.show(entity.getMsg());
        }
    }
}
