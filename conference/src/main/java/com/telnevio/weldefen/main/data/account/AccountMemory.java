/*
 * Keeps the current account in memory for the whole process and loads it lazily from
 * AccountStorage on first access. Each update changes the in-memory copy and schedules a save when
 * immediately is true; passing false lets callers batch several updates and then call save once.
 * save only queues SaveAccountTask on the Bolts background executor, so the write finishes after
 * the call returns. Login state uses 0 for logged out, 1 for visitor and 2 for account login.
 */
package com.telnevio.weldefen.main.data.account;

import android.text.TextUtils;

import bolts.Task;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;

public class AccountMemory {

    private static AccountMemory instance;

    public static AccountMemory getInstance() {
        if (instance == null) {
            synchronized (AccountMemory.class) {
                if (instance == null) {
                    instance = new AccountMemory();
                }
            }
        }
        return instance;
    }

    Account account;

    /**
     * Set after the first load attempt, or by reset, so storage is not read again afterwards.
     */
    private boolean loaded = false;

    /**
     * 重置
     */
    public void reset() {
        // Marks the state as loaded so this empty account is not replaced by stored data, then
        // persists it.
        account = new Account();
        loaded = true;
        this.save();
    }

    private Account getOrLoadAccount() {
        if (!loaded) {
            try {
                account = AccountStorage.loadAccount();
            }
            catch (Exception e) {
                Logger.error("AccountMemory", ExceptionUtils.getStackTrace(e));
            }

            // Set even when loading failed, so a failed load is logged and not retried; the null
            // check below then supplies an empty account.
            loaded = true;
        }

        if (account == null)
            account = new Account();

        return account;
    }

    public void updateLoginState(int status, boolean immediately) {
        getOrLoadAccount().setLoginState(status);
        if (immediately) {
            save();
        }
    }

    public void updateAccount(Account account, boolean immediately) {
        if (account == null) {
            Logger.error("AccountMemory", "saveAccount account is null>error!");
            return;
        }

        // Copies only code, username, phone, avatar and user conference id; password, token, uuid
        // and login state keep their current values.
        getOrLoadAccount().setCode(account.getCode());
        getOrLoadAccount().setUsername(account.getUsername());
        getOrLoadAccount().setPhone(account.getPhone());
        getOrLoadAccount().setAvatar(account.getAvatar());
        getOrLoadAccount().setUserConferenceId(account.getUserConferenceId());

        if (immediately) {
            save();
        }
    }

    /**
     * 更新本地头像
     */
    public void updateAvatar(String avatar, boolean immediately) {
        getOrLoadAccount().setAvatar(avatar);
        if (immediately)
            save();
    }

    public boolean isCurrentCode(String accountCode) {
        // A null or empty code never matches, even when the stored code is also empty.
        return !TextUtils.isEmpty(accountCode)
                && accountCode.equals(this.getCode());
    }

    public void updatePassword(String passwd, boolean immediately) {
        getOrLoadAccount().setPassword(passwd);
        if (immediately)
            save();
    }

    public void updateToken(String token, boolean immediately) {
        getOrLoadAccount().setToken(token);
        if (immediately)
            save();
    }

    /**
     * uuid
     */
    public void updateUuid(String uuid, boolean immediately) {
        getOrLoadAccount().setUuid(uuid);
        if (immediately)
            save();
    }

    public void updateUserConferenceId(String userConferenceId, boolean immediately) {
        getOrLoadAccount().setUserConferenceId(userConferenceId);
        if (immediately)
            save();
    }

    public void updateUsername(String username, boolean immediately) {
        getOrLoadAccount().setUsername(username);
        if (immediately)
            save();
    }

    public String getUsername() {
        return getOrLoadAccount().getUsername();
    }

    public String getPhone() {
        return getOrLoadAccount().getPhone();
    }

    public String getAvatar() {
        return getOrLoadAccount().getAvatar();
    }

    public String getUserConferenceId() {
        return getOrLoadAccount().getUserConferenceId();
    }

    public String getCode() {
        return getOrLoadAccount().getCode();
    }

    public String getUuid() {
        return getOrLoadAccount().getUuid();
    }

    public String getToken() {
        return getOrLoadAccount().getToken();
    }

    public boolean isLoggedIn() {
        // True for state 1 or 2; a state other than 0, 1 or 2 is neither logged in nor logged out.
        return isVisitor() || isAccountLogin();
    }

    public boolean isLoggedOut() {
        return getLoginState() == 0;
    }

    public boolean isVisitor() {
        return getLoginState() == 1;
    }

    public boolean isAccountLogin() {
        return getLoginState() == 2;
    }

    public int getLoginState() {
        return getOrLoadAccount().getLoginState();
    }

    public void save() {
        Task.call(new SaveAccountTask(this), Task.BACKGROUND_EXECUTOR);
    }
}
