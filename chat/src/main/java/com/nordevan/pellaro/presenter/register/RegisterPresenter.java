/*
 * Registers an account with the server. Each public method fixes the register type and account
 * form and then calls register, which turns null inputs into empty strings and sends the device id
 * with the request. On a success status with a user, the user, their password, the token and a
 * register flag are saved to the session before the callback runs. Both success and refusal reach
 * onRegisterResult; a null answer or a failed request goes to onRegisterError.
 */
package com.nordevan.pellaro.presenter.register;

import android.content.Context;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 注册流程的P层：以邮箱(1)、手机号(2)或用户名(3)注册账号.
 * onRegisterResult gets the server status (0 registered, 1 refused with the server's message), the
 * new user and the register type; onRegisterError a failed request.
 */
public class RegisterPresenter {

    private static final String TAG = "RegisterPresenter";

    /**
     * May be null. Server answers are then dropped, and nothing is saved in that case either.
     */
    private RegisterCallback callback;

    public interface RegisterCallback {
        void onRegisterResult(int code, Self self, String msg, int registerType);

        void onRegisterError();
    }

    public RegisterPresenter(RegisterCallback callback) {
        this.callback = callback;
    }

    /**
     * 手机号注册
     *
     * @param validateToken 短信校验得到的token，跳过校验时为空
     * @param nickName      昵称（未设置时为空）
     */
    public void registerWithPhone(Context context, String validateToken, String nickName, String phone,
                                  String countryCode, String password, String inviteCode) {
        // Type 2, with the country code sent alongside the phone number.
        register(context, 2, phone, password, inviteCode, countryCode, validateToken);
    }

    /**
     * 邮箱注册
     */
    public void registerWithEmail(Context context, String validateToken, String email, String password,
                                  String inviteCode) {
        // Emails are lowercased and sent without a country code.
        register(context, 1, email.toLowerCase(), password, inviteCode, "", validateToken);
    }

    /**
     * 用户名注册
     */
    public void registerWithUsername(Context context, String validateToken, String username, String password,
                                     String inviteCode) {
        // Usernames are sent exactly as typed, without a country code.
        register(context, 3, username, password, inviteCode, "", validateToken);
    }

    private void register(final Context context, final int type, String account, final String password,
                          String inviteCode, String countryCode, String validateToken) {
        LogUtils.info(TAG, "register type=" + type);
        // Null invite code, country code or token are sent as empty strings.
        PasswordApi.registerAccount(type, account, password, inviteCode == null ? "" : inviteCode,
                countryCode == null ? "" : countryCode, validateToken == null ? "" : validateToken,
                DeviceUtils.getDeviceId(context), new ApiCallback<BaseEntity<Self>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Self> entity) {
                        if (callback == null) {
                            return;
                        }
                        // A null answer is treated like a failed request, not as a refusal.
                        if (entity == null) {
                            callback.onRegisterError();
                            return;
                        }
                        Self self = entity.getPayload();
                        // The session is written only when the status is success and a user came
                        // back; a refusal saves nothing.
                        if (entity.getStatus() == ApiCallback.STATUS_SUCCESS && self != null) {
                            // The new user is kept so that the nickname page can update it before
                            // the first login.
                            self.setPassword(password);
                            // The user object now holds the password that was typed in.
                            SessionConfig.saveSelf(self);
                            SessionConfig.saveToken(self.getToken());
                            SessionConfig.setRegisterFlag(context, true);
                        }
                        // Runs for success and refusal alike. On refusal, self may be null and msg
                        // carries the server's text.
                        callback.onRegisterResult(entity.getStatus(), self, entity.getMsg(), type);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.onRegisterError();
                        }
                    }
                });
    }
}
