/*
 * Sends and checks the new-device verification code for the login that LoginPresenter left
 * waiting, taking the account from its static pendingAccountType and pendingAccount fields. A
 * login must therefore have been answered with status_code 1001 first; without a pending account
 * both calls report failure at once and send nothing. mode picks where the code goes (1 phone, 2
 * e-mail) and is passed through unchanged. A server refusal first toasts the server's message, if
 * there is one, then reports failure.
 */
package com.nordevan.pellaro.presenter.login;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 换机验证码的P层：给登录中的账号发送验证码并校验（mode 1 = 手机, 2 = 邮箱）.
 * The account is the one whose login LoginPresenter answered with a device check.
 */
public class CodePresenter {

    private static final String TAG = "CodePresenter";

    /**
     * May be null; every report checks it first, and a null callback makes a reply do nothing,
     * toast included.
     */
    private CodeCallback callback;

    public interface CodeCallback {
        void onCodeSent();

        void onVerifySuccess();

        void onCodeFailed();

        void onVerifyFailed();
    }

    public CodePresenter(CodeCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送验证码
     *
     * @param mode 1 手机, 2 邮箱
     */
    public void sendCode(int mode) {
        // isEmpty treats null and "" alike; pendingAccount is null until a login needs a device
        // check and is set back to null by the next successful login.
        if (StringUtils.isEmpty(LoginPresenter.pendingAccount)) {
            LogUtils.info(TAG, "sendCode no pending login");
            if (callback != null) {
                callback.onCodeFailed();
            }
            return;
        }
        Context context = VanishApplication.getAppContext();
        PasswordApi.sendDeviceCode(LoginPresenter.pendingAccountType, LoginPresenter.pendingAccount, mode,
                new ApiCallback<BaseEntity<Object>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (callback == null) {
                            return;
                        }
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            callback.onCodeSent();
                        } else {
                            // The toast comes before the failure call, so the screen may react to
                            // a failure while the server's message is still showing.
                            showMsg(entity);
                            callback.onCodeFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.onCodeFailed();
                        }
                    }
                });
    }

    /**
     * 校验验证码，成功后本设备成为该账号的可信设备
     */
    public void verifyCode(String code, int mode) {
        // Same pending-login guard as sendCode, reported as a verify failure.
        if (StringUtils.isEmpty(LoginPresenter.pendingAccount)) {
            LogUtils.info(TAG, "verifyCode no pending login");
            if (callback != null) {
                callback.onVerifyFailed();
            }
            return;
        }
        Context context = VanishApplication.getAppContext();
        PasswordApi.verifyDeviceCode(LoginPresenter.pendingAccountType, LoginPresenter.pendingAccount,
                DeviceUtils.getDeviceId(context), mode, code, new ApiCallback<BaseEntity<Object>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (callback == null) {
                            return;
                        }
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            // pendingAccount is not cleared here; it stays set until
                            // LoginPresenter handles a successful login.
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
     * Shows nothing for a null entity or an empty message, so a refusal without text fails
     * silently apart from the callback.
     */
    private void showMsg(BaseEntity<Object> entity) {
        if (entity != null && !StringUtils.isEmpty(entity.getMsg())) {
            ToastUtils.show(entity.getMsg());
        }
    }
}
