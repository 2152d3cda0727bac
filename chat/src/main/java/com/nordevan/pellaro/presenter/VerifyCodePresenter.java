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
 * 注册流程中手机号验证码的P层（发送、校验）.
 * A checked code gives a validate token, which the register or reset request then carries.
 */
public class VerifyCodePresenter {

    private static final String TAG = "VerifyCodePresenter";

    private PresenterCallback callback;

    public interface PresenterCallback {
        void onSendCodeSuccess();

        void onSendCodeFailed();

        void onVerifyCodeSuccess(VerifyPayload payload);

        void onVerifyCodeFailed();
    }

    public VerifyCodePresenter(PresenterCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送验证码
     *
     * @param type        短信类型
     * @param countryCode 国家代码
     * @param phone       手机号
     */
    public void sendCode(int type, String countryCode, String phone) {
        LogUtils.info(TAG, "sendCode type=" + type);
        Context context = VanishApplication.getAppContext();
        PasswordApi.sendSmsCode(countryCode, phone, type, new ApiCallback<BaseEntity<Object>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (callback == null) {
                    return;
                }
                if (entity != null && entity.getStatus() == 0) {
                    callback.onSendCodeSuccess();
                } else {
                    showMsg(entity);
                    callback.onSendCodeFailed();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onSendCodeFailed();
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
                        if (entity != null && entity.getStatus() == 0) {
                            callback.onVerifyCodeSuccess(entity.getPayload());
                        } else {
                            showMsg(entity);
                            callback.onVerifyCodeFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.onVerifyCodeFailed();
                        }
                    }
                });
    }

    private void showMsg(BaseEntity<?> entity) {
        if (entity != null && !StringUtils.isEmpty(entity.getMsg())) {
            ToastUtils.show(entity.getMsg());
        }
    }
}
