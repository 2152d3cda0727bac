/*
 * Hands out per-device account values by passing each call on: the user id comes from the session
 * store's user code, and the device id and IP address come from utility classes.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;

/**
 * Account data of this device.
 */
public class AccountConfig {

    private static final String PREFS = "accountconfig";

    private static SharedPreferences sp(Context context) {
        // A null context falls back to the application context.
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * This is the session's user code and not SessionConfig.getUserId.
     */
    public static String getCurrentUserId(Context context) {
        return SessionConfig.getUserCode(context);
    }

    public static String getDeviceId(Context context) {
        return com.nordevan.pellaro.utils.DeviceUtils.getDeviceId(context);
    }

    public static String getIp(Context context) {
        return com.nordevan.pellaro.utils.NetworkUtils.getIpAddress(context);
    }


}
