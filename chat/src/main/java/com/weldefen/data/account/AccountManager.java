package com.weldefen.data.account;

import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.manager.DataCleanManager;
import com.nordevan.pellaro.manager.UserManager;
import com.weldefen.event.EventPhoneLoginStateChanged;
import com.ypy.eventbus.EventBus;

/**
 * The meeting module's view of the account: it shares the chat app's session (SessionConfig) and
 * tells whether that session was opened by a phone number (login type 2) or another way.
 */
public class AccountManager {

    /** SessionConfig login type of a phone number login. */
    public static final int LOGIN_TYPE_PHONE = 2;

    private static volatile AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private AccountManager() {
    }

    /** True while the chat app holds a session (user code and token, not logged out). */
    public boolean isLoggedIn() {
        return SessionConfig.isLoggedIn();
    }

    /** True when the current session was opened by a phone number login. */
    public boolean isPhoneLogin() {
        return SessionConfig.getLoginType(null) == LOGIN_TYPE_PHONE;
    }

    /** The logged-in user's code, the id the meeting server knows the user by. */
    public String getUserId() {
        return SessionConfig.getUserCode();
    }

    /** The account name of the current session (the phone number after a phone login). */
    public String getCurrentAccount() {
        String account = SessionConfig.getAccount(null);
        if (TextUtils.isEmpty(account)) {
            account = SessionConfig.getPhone(null);
        }
        return account;
    }

    /** Records a phone login that the server accepted, starts its SIP core and first pull and tells the open pages. */
    public void onPhoneLogin(String phone) {
        SessionConfig.saveLoginType(null, LOGIN_TYPE_PHONE);
        SessionConfig.setLastPhone(null, phone);
        SessionConfig.saveAccount(null, phone);
        UserManager.getInstance().setLoginState(true);
        UserManager.onLogin();
        EventBus.getDefault().post(new EventPhoneLoginStateChanged(true));
    }

    /** Ends the session, its SIP core, the user in memory and his notifications, and tells the open pages. */
    public void logout() {
        CallManager.getInstance().release();
        UserManager.clearUser();
        SessionConfig.setLoginState(null, false);
        DataCleanManager.getInstance().cleanAll();
        EventBus.getDefault().post(new EventPhoneLoginStateChanged(false));
    }
}
