package com.nordevan.pellaro.manager;

import android.content.Context;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * First data pull and SIP core after the app started, for a user who is still logged in.
 */
public class SyncBootstrap {

    private static final String TAG = "SyncBootstrap";
    private static boolean started;

    public static synchronized void start(Context context) {
        if (started || context == null) {
            return;
        }
        started = true;
        if (!SessionConfig.isLoggedIn(context)) {
            LogUtils.d(TAG, "start: not logged in, nothing to pull");
            return;
        }
        DataSyncHelper.init();
        UserManager.onLogin();
    }
}
