/*
 * Keeps a few per-user values in the private userconfig preferences file and forwards name, code
 * and bound-account queries to SessionConfig. Its two log-out paths ask UserManager first, so a
 * late log-out neither wipes nor flags a session that has logged in again. setLoggedOut also
 * copies the flag into SessionConfig, where isLoggedIn reads it.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.manager.UserManager;

/**
 * Per-user settings (peer config, encrypt flag) and the logged-out flag.
 */
public class UserConfig {

    private static final String PREFS = "userconfig";

    private static SharedPreferences sp(Context context) {
        // A null context uses the application's global context.
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A log-out's late answer leaves alone the settings of a login made since the log-out. */
    public static void clearUserConfig() {
        if (UserManager.getInstance().isLoggedIn()) {
            return;
        }
        // clear removes every key in this file: peer config, encrypt flag, loggedOut and the badge
        // setting.
        sp(null).edit().clear().apply();
    }

    public static String getEncryptFlag() {
        return sp(null).getString("encryptFlag", "");
    }

    public static int getPeerConfig(Context context) {
        return sp(context).getInt("peerConfig", 0);
    }

    public static String getUserCode(Context context) {
        return SessionConfig.getUserCode(context);
    }

    public static boolean isAccountBound(Context context) {
        // True when either the email or the phone is non-empty.
        return !android.text.TextUtils.isEmpty(SessionConfig.getEmail(context)) || !android.text.TextUtils.isEmpty(SessionConfig.getPhone(context));
    }

    public static void setEncryptFlag(String value) {
        sp(null).edit().putString("encryptFlag", value).apply();
    }

    /** A log-out's late answer (value true) leaves alone a login made since the log-out. */
    public static void setLoggedOut(boolean value) {
        // Only a true value is guarded; false is always written to both files.
        if (value && UserManager.getInstance().isLoggedIn()) {
            return;
        }
        sp(null).edit().putBoolean("loggedOut", value).apply();
        // SessionConfig.isLoggedIn checks the logged_out key that this call writes.
        SessionConfig.setLoggedOut(value);
    }

    public static void setPeerConfig(Context context, int value) {
        sp(context).edit().putInt("peerConfig", value).apply();
    }

    public static boolean isSipEnabled(Context context) {
        return true;
    }

    public static String getDeviceCode(Context context) {
        return com.nordevan.pellaro.utils.DeviceUtils.getDeviceId(context);
    }

    public static String getUserName(Context context) {
        return SessionConfig.getUserName(context);
    }

    public static void setBadgeEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean("badgeEnabled", enabled).apply();
    }

    public static boolean isBadgeEnabled(Context context) {
        // Defaults to true until a value is set.
        return sp(context).getBoolean("badgeEnabled", true);
    }
}
