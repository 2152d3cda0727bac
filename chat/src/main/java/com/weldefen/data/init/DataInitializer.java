package com.weldefen.data.init;

import android.content.Context;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.VanishService;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.data.account.AccountManager;

/**
 * Brings up the data the meeting home relies on: the meeting account state and, for a logged-in
 * user, the background service that holds the SIP core.
 */
public class DataInitializer {

    private static final String TAG = "DataInitializer";

    public static void init(Context context) {
        AccountManager account = AccountManager.getInstance();
        LogUtils.info(TAG, "init: phoneLogin=" + account.isPhoneLogin() + " loggedIn=" + account.isLoggedIn());
        if (SessionConfig.isLoggedIn(context) && !VanishService.isRunning()) {
            VanishService.start(context);
        }
    }
}
