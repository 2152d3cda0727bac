/*
 * Stores per-group bulletin times as longs in one preferences file, one key per group built from a
 * fixed prefix plus the group code.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;

/**
 * Per-group times kept locally (last read bulletin).
 */
public class ConfigPrefs {

    private static final String PREFS = "configprefs";

    private static SharedPreferences sp(Context context) {
        // Every method here passes null, so the application context is always used.
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getBulletinLastTime(String value) {
        // A group with no stored time reads 0.
        return sp(null).getLong("bulletinLastTime_" + value, 0L);
    }

    public static void setBulletinLastTime(String groupCode, long time) {
        // Only the last time has a setter here; the read-create and read-update keys are read but
        // not written in this class.
        sp(null).edit().putLong("bulletinLastTime_" + groupCode, time).apply();
    }

    public static long getBulletinReadCreateTime(String groupCode) {
        return sp(null).getLong("bulletinReadCreate_" + groupCode, 0L);
    }

    public static long getBulletinReadUpdateTime(String groupCode) {
        return sp(null).getLong("bulletinReadUpdate_" + groupCode, 0L);
    }

}
