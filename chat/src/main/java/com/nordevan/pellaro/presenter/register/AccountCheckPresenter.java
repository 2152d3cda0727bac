/*
 * Checks an account while the user registers, in two separate steps. queryAccountType sorts the
 * input into email, phone or username by format alone and reports the type or a format error at
 * once. checkAccount asks the server whether the account exists, then reports that it is free,
 * that it is already registered, that it should go to login, or an error. The two calls share only
 * the callback, and the caller decides their order.
 */
package com.nordevan.pellaro.presenter.register;

import android.content.Context;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.model.register.AccountData;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 注册时校验账号：先判断账号类型（1 邮箱, 2 手机号, 3 用户名），再向服务器查询账号是否已注册.
 */
public class AccountCheckPresenter {

    private static final String TAG = "AccountCheckPresenter";

    /**
     * May be null. queryAccountType then does nothing, and checkAccount's answers are dropped.
     */
    private AccountCheckCallback callback;

    public interface AccountCheckCallback {
        void onRegisterTypeResolved(int registerType);

        void onAccountAvailable();

        void onAccountRegistered();

        void onCheckError(String msg);

        void onJumpToLogin(int isVip);

        void onCheckFailed(String msg);
    }

    public AccountCheckPresenter(AccountCheckCallback callback) {
        this.callback = callback;
    }

    /**
     * 判断账号类型，格式不对时给出提示
     */
    public void queryAccountType(String account) {
        if (callback == null) {
            return;
        }
        Context context = VanishApplication.getAppContext();
        // Any "@" makes the input an email, so a malformed one gets the email error and is never
        // tried as a phone number or username.
        if (account.contains("@")) {
            if (EmailUtils.isEmail(account)) {
                callback.onRegisterTypeResolved(1);
            } else {
                callback.onCheckError(context.getString(R.string.email_format_is_not_correct));
            }
        } else if (EmailUtils.isPhone(account)) {
            callback.onRegisterTypeResolved(2);
        } else if (EmailUtils.isUsername(account)) {
            callback.onRegisterTypeResolved(3);
        } else {
            callback.onCheckError(context.getString(R.string.username_format_is_not_correct));
        }
    }

    /**
     * 查询账号是否已注册
     */
    public void checkAccount(String account) {
        LogUtils.info(TAG, "checkAccount");
        Context context = VanishApplication.getAppContext();
        // Only emails are lowercased, the same as registerWithEmail does, so the check and the
        // registration send the same form.
        PasswordApi.checkAccount(account.contains("@") ? account.toLowerCase() : account,
                new ApiCallback<BaseEntity<AccountData>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<AccountData> entity) {
                        if (callback == null) {
                            return;
                        }
                        // A null entity, a non-success status or a missing payload all go to
                        // onCheckError. A null entity gives an empty message.
                        if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                            callback.onCheckError(entity == null ? "" : entity.getMsg());
                            return;
                        }
                        AccountData data = entity.getPayload();
                        // Any value other than 1 counts as not registered.
                        if (data.getIs_exist() != 1) {
                            callback.onAccountAvailable();
                        } else if (data.getIs_vip() == 1) {
                            callback.onAccountRegistered();
                        } else {
                            // An account of the older app: it signs in with its invite code.
                            callback.onJumpToLogin(data.getIs_vip());
                        }
                    }

                    @Override
                    public void onFail() {
                        // A failed request reports an empty message, which is a separate path from
                        // onCheckError.
                        super.onFail();
                        if (callback != null) {
                            callback.onCheckFailed("");
                        }
                    }
                });
    }
}
