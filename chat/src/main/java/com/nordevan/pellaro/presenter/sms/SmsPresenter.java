/*
 * Requests and checks login SMS codes through PasswordApi, using an empty country code and type 3,
 * and reports each outcome to one SmsCallback. Both requests handle answers the same way. A
 * response with status STATUS_SUCCESS goes to the success method. Any other response shows the
 * server's message as a toast and goes to the failure method. A transport failure first runs the
 * base class's handling, then goes to the failure method.
 */
package com.nordevan.pellaro.presenter.sms;

import android.content.Context;

import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 短信验证码登录的P层：发送和校验登录短信验证码（type 3）.
 * A checked code lets the phone log in with login type 2.
 */
public class SmsPresenter {

    private static final String TAG = "SmsPresenter";
    /** 短信类型：验证码登录 */
    private static final int SMS_TYPE_LOGIN = 3;

    /**
     * May be null; each response handler checks it before use.
     */
    private SmsCallback callback;

    public interface SmsCallback {
        void onSendSuccess();

        void onVerifySuccess();

        void onVerifyFailed();

        void onSendFailed();
    }

    public SmsPresenter(SmsCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送验证码
     */
    public void sendSms(Context context, String phone) {
        LogUtils.info(TAG, "sendSms");
        // The country code is passed as an empty string and the SMS type as the login constant.
        PasswordApi.sendSmsCode("", phone, SMS_TYPE_LOGIN, new ApiCallback<BaseEntity<Object>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // Without a callback nothing happens at all, not even the toast.
                if (callback == null) {
                    return;
                }
                // A null entity counts as a failure; showMsg then shows nothing, because it needs
                // a non-null entity with a non-empty message.
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    callback.onSendSuccess();
                } else {
                    showMsg(entity);
                    callback.onSendFailed();
                }
            }

            @Override
            public void onFail() {
                // The base class's own failure handling runs before the caller is told.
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
    public void verifyCode(Context context, String phone, String code) {
        LogUtils.info(TAG, "verifyCode");
        // Uses the same SMS type as sendSms, and the same empty country code.
        PasswordApi.verifySmsCode("", phone, code, SMS_TYPE_LOGIN,
                new ApiCallback<BaseEntity<VerifyPayload>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<VerifyPayload> entity) {
                        if (callback == null) {
                            return;
                        }
                        // Same rule as sending: only STATUS_SUCCESS counts as verified, and
                        // anything else shows the server message and reports a failure.
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            callback.onVerifySuccess();
                        } else {
                            showMsg(entity);
                            callback.onVerifyFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.onVerifyFailed();
                        }
                    }
                });
    }

    /**
     * Shows a toast only when the server sent a non-empty msg; a null or empty msg stays silent.
     */
    private void showMsg(BaseEntity<?> entity) {
        if (entity != null && !StringUtils.isEmpty(entity.getMsg())) {
            ToastUtils.show(entity.getMsg());
        }
    }
}
