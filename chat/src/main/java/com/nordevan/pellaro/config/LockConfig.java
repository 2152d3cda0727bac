package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;

/**
 * App lock settings: lock on/off, lock password, fingerprint, lock state and last active time.
 */
public class LockConfig {

    private static final String PREFS = "lockconfig";

    private static SharedPreferences sp(Context context) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        sp(context).edit().remove("lockEnabled").remove("lockPassword").remove("fingerprintEnabled")
                .remove("locked").remove("locking").remove("fromLogin").apply();
    }

    public static long getLastActiveTime(Context context) {
        return sp(context).getLong("lastActiveTime", 0L);
    }

    /** Before a first lock password is set this is four digits long: the set screen takes an input as complete at its length. */
    public static String getLockPassword(Context context) {
        return sp(context).getString("lockPassword", "0000");
    }

    public static String getPassword(Context context) {
        return sp(context).getString("lockPassword", "");
    }

    public static boolean isFingerprintEnabled(Context context) {
        return sp(context).getBoolean("fingerprintEnabled", false);
    }

    public static boolean isFingerprintUnlockEnabled(Context context) {
        return sp(context).getBoolean("fingerprintEnabled", false);
    }

    /** The lock screen was up when the app went away (not unlocked since): lock again. */
    public static boolean isForceLock(Context context) {
        return sp(context).getBoolean("locking", false) && isLockOpen(context);
    }

    public static boolean isFromLogin(Context context) {
        return sp(context).getBoolean("fromLogin", false);
    }

    public static boolean isLockEnabled(Context context) {
        return sp(context).getBoolean("lockEnabled", false);
    }

    public static boolean isLockOpen(Context context) {
        return sp(context).getBoolean("lockEnabled", false);
    }

    public static void setFingerprintUnlockEnabled(Context context, boolean value) {
        sp(context).edit().putBoolean("fingerprintEnabled", value).apply();
    }

    public static void setFromLogin(Context context, boolean value) {
        sp(context).edit().putBoolean("fromLogin", value).apply();
    }

    public static void setLastActiveTime(Context context, long value) {
        sp(context).edit().putLong("lastActiveTime", value).apply();
    }

    /** An unlock makes the app active: the lock check times out from this moment. */
    public static void setLastUnlockTime(Context context, long value) {
        sp(context).edit().putLong("lastActiveTime", value).apply();
    }

    public static void setLockEnabled(Context context, boolean value) {
        sp(context).edit().putBoolean("lockEnabled", value).apply();
    }

    public static void setLockPassword(Context context, String value) {
        sp(context).edit().putString("lockPassword", value).apply();
    }

    /**
     * true right after a login (the next lock check lets the user in once, see isFromLogin);
     * false when the lock screen was passed (the lock screen is no longer up).
     */
    public static void setLocked(Context context, boolean value) {
        SharedPreferences.Editor e = sp(context).edit().putBoolean("fromLogin", value);
        if (!value) {
            e.putBoolean("locking", false);
        }
        e.apply();
    }

    public static void setLocking(Context context, boolean value) {
        sp(context).edit().putBoolean("locking", value).apply();
    }
}
