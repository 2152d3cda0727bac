package com.nordevan.pellaro.utils;

import android.content.Context;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;

/**
 * Registers this device for push with the server after login.
 */
public class PushHelper {

    private static final String TAG = "PushHelper";

    /** force: register again even when it was done in this session. */
    public static void initPush(Context context, boolean force) {
        if (context == null || !SessionConfig.isLoggedIn(context)) {
            return;
        }
        if (!force && !SessionConfig.isNeedSyncPush(context)) {
            return;
        }
        LogUtils.info(TAG, "initPush");
        PushRegisterApi.register();
        SessionConfig.setPushUnregistered(false);
    }
}
