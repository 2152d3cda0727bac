/*
 * Keeps a few hub flags (first start, whether the self-chat tip was shown, the last uploaded
 * channel) in their own preferences file. The self chat room id and the login state are read from
 * SessionConfig instead.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;

/**
 * Small app flags of the chat hub.
 */
public class AppPrefs {

    private static final String PREFS = "appprefs";

    private static SharedPreferences sp(Context context) {
        // A null context falls back to the application context, so callers may pass null.
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSelfChatroomId(Context context) {
        // The chat with oneself uses the own user code as chat room id.
        return SessionConfig.getUserCode(context);
    }

    public static boolean hasShownSelfChatroomTip(Context context) {
        // False until setShownSelfChatroomTip stores a value, so the tip counts as not shown on a
        // fresh install and after the app's data is wiped.
        return sp(context).getBoolean("shownSelfChatroomTip", false);
    }

    public static void setNoFirstStart(Context context, boolean value) {
        // Written with apply, so the value is saved in the background.
        sp(context).edit().putBoolean("noFirstStart", value).apply();
    }

    public static void setShownSelfChatroomTip(Context context, boolean value) {
        sp(context).edit().putBoolean("shownSelfChatroomTip", value).apply();
    }

    public static String getUploadedChannel(Context context) {
        return sp(context).getString("uploadedChannel", "");
    }

    public static void setUploadedChannel(Context context, String channel) {
        sp(context).edit().putString("uploadedChannel", channel).apply();
    }

    public static boolean isLoggedIn(Context context) {
        // Only passes the call on; login state is kept in SessionConfig and not in this file.
        return SessionConfig.isLoggedIn(context);
    }
}
