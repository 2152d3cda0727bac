/*
 * Persists a successful phone login on a background thread. It stores a digest of the phone
 * number, clears the uuid, saves the returned account and a login state of 2, then writes
 * everything with one save call. The code held before the update is captured first, so the
 * presenter can compare it with the new account's code once saving is done.
 */
package com.telnevio.weldefen.main.vp.verify;

import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.util.DeviceUtil;

import java.util.concurrent.Callable;

class LoginTask implements Callable<Void> {
    final PhoneLoginCallback callback;
    final Account account;

    LoginTask(PhoneLoginCallback phoneLoginCallback, Account account) {
        this.callback = phoneLoginCallback;
        this.account = account;
    }

    @Override
    public Void call() {
        // Read before updateAccount replaces the stored account, so the previous value is still
        // available.
        String oldCode = AccountMemory.getInstance().getCode();
        String newCode = this.account.getCode();
        /* 保存当前已登录的手机号 */
        String phone = DeviceUtil.shortDigest(this.callback.phoneNumber);
        // Stores the digest of the phone number through updatePassword, not the raw number.
        AccountMemory.getInstance().updatePassword(phone, false);
        /* 清空uuid */
        AccountMemory.getInstance().updateUuid("", false);

        /* 更新账号 */
        AccountMemory.getInstance().updateAccount(account, false);

        /* 更新登录状态(手机号登录) */
        AccountMemory.getInstance().updateLoginState(2, false);

        /* 保存账号信息 */
        AccountMemory.getInstance().save();

        /* 检测当前code与上一回的code是否一致
         * 若不一致，将关闭本地数据库
         */
        this.callback.presenter.checkLoginCodeConsistency(oldCode, newCode);
        return null;
    }
}
