package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.retorfit.entity.VerifyPayload;

/**
 * 注册流程中手机号验证码的P层（发送、校验）.
 * A checked code gives a validate token, which the register or reset request then carries.
 */
public class VerifyCodePresenter extends RegisterPresenter {

    public interface PresenterCallback {
        void onSendCodeSuccess();

        void onSendCodeFailed();

        void onVerifyCodeSuccess(VerifyPayload payload);

        void onVerifyCodeFailed();
    }

    public VerifyCodePresenter(final PresenterCallback callback) {
        super(new RegisterPresenter.PresenterCallback() {
            @Override
            public void onSendSuccess() {
                callback.onSendCodeSuccess();
            }

            @Override
            public void onSendFailed() {
                callback.onSendCodeFailed();
            }

            @Override
            public void onPayloadReceived(VerifyPayload payload) {
                callback.onVerifyCodeSuccess(payload);
            }

            @Override
            public void onCancel() {
                callback.onVerifyCodeFailed();
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param type        短信类型
     * @param countryCode 国家代码
     * @param phone       手机号
     */
    public void sendCode(int type, String countryCode, String phone) {
        sendSmsCode(type, countryCode, phone);
    }
}
