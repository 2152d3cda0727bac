/*
 * Handles the result of a login request made with a device uuid. On success it stores a password
 * derived from the uuid, copies the returned account fields, marks the login state as visitor (1),
 * persists all of it with one save and then calls the LoginCallback. A missing entity or payload
 * is reported through onFailure with a fixed message, and nothing is stored.
 */
package com.telnevio.weldefen.main.data.account;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.util.DeviceUtil;

/**
 * Simplify callback of account login
 */
final class AccountLoginCallback
        extends NotLoginCallback<BaseEntity<Account>> {

    final AccountManager.LoginCallback loginCallback;

    final String uuid;

    AccountLoginCallback(Context context, boolean showMessage, boolean silent,
                         AccountManager.LoginCallback loginCallback, String uuid) {
        super(context, showMessage, silent);
        this.loginCallback = loginCallback;
        this.uuid = uuid;
    }

    @Override
    public void onComplete(BaseEntity<Account> accountBaseEntity) {
        super.onComplete(accountBaseEntity);
        // Forwards the response message to the failure callback, or null when there is no entity.
        String errorMsg = accountBaseEntity != null ? accountBaseEntity.getMsg() : null;
        if (this.loginCallback != null)
            this.loginCallback.onFailure(errorMsg);
    }

    @Override
    public void onSuccess(BaseEntity<Account> accountBaseEntity) {
        super.onSuccess(accountBaseEntity);
        if (accountBaseEntity == null) {
            if (loginCallback != null)
                loginCallback.onFailure("accountBaseEntity is null");
            return;
        }

        Account account = accountBaseEntity.getPayload();
        if (account == null) {
            if (loginCallback != null)
                loginCallback.onFailure("account is null");
            return;
        }

        String shortDigest = DeviceUtil.shortDigest(uuid);
        // All three updates pass false so that the single save below writes them together.
        AccountMemory.getInstance().updatePassword(shortDigest, false); // 用短串字符作为密码
        AccountMemory.getInstance().updateAccount(account, false);
        AccountMemory.getInstance().updateLoginState(1, false); // 1: 游客
        AccountMemory.getInstance().save();

        // 回调
        if (loginCallback != null)
            loginCallback.onSuccess();
    }
}
