/*
 * Keeps the debug tool page's switches and counters in one preferences file, reached through
 * static methods with an optional context. The two environment setters, setServerEnv and
 * setTestEnv, compare the old value with the new one before writing. On a change they mark the
 * environment as changed and clear the cached server list, so the server config for the new
 * environment is fetched next. isDebug combines the build's debuggable flag with the stored
 * switch.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.text.TextUtils;

import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;

/**
 * Debug switches of the debug tool page, among them the server environment (main / test / pre / dev) that the network layer reads to pick its hosts.
 */
public class DebugConfig {

    private static final String PREFS = "debugconfig";

    /**
     * A null context falls back to the application context; the methods with no context parameter
     * always use it.
     */
    private static SharedPreferences sp(Context context) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getAutoStartCheckCount() {
        // Counters read 0 until their setter stores a value.
        return sp(null).getInt("autoStartCheckCount", 0);
    }

    public static int getBatteryCheckCount() {
        return sp(null).getInt("batteryCheckCount", 0);
    }

    public static int getOfflineMsgCount() {
        return sp(null).getInt("offlineMsgCount", 0);
    }

    public static int getReachTargetCount() {
        return sp(null).getInt("reachTargetCount", 0);
    }

    public static int getRegistrationExpirationTime() {
        // 3600 is returned when no value has been stored.
        return sp(null).getInt("registrationExpirationTime", 3600);
    }

    public static String getServerEnv(Context context) {
        // DEFAULT_ENV is a compile-time constant, so it can be used here even though it is
        // declared further down.
        return sp(context).getString("serverEnv", DEFAULT_ENV);
    }

    public static int getUnarrivedPushCount() {
        return sp(null).getInt("unarrivedPushCount", 0);
    }

    public static boolean isAutoStartEnabled() {
        return sp(null).getBoolean("autoStartEnabled", false);
    }

    public static boolean isBadgeEnabled() {
        return sp(null).getBoolean("badgeEnabled", false);
    }

    /** True for a debuggable build or when the debug mode switch is on. */
    public static boolean isDebug(Context context) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        // Example: a build without the debuggable flag still counts as debug once
        // setDebugMode(true) has been stored.
        return (c.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
                || isDebugMode(c);
    }

    public static boolean isDebugMode(Context context) {
        return sp(context).getBoolean("debugMode", false);
    }

    public static boolean isHttpMode(Context context) {
        return sp(context).getBoolean("httpMode", false);
    }

    public static boolean isLinphoneLogOpen(Context context) {
        return sp(context).getBoolean("linphoneLogOpen", false);
    }

    public static boolean isLogOpen(Context context) {
        return sp(context).getBoolean("logOpen", false);
    }

    public static boolean isShowAutoStartBadge() {
        return needAutoStartBadge();
    }

    public static boolean isShowInConversation() {
        return sp(null).getBoolean("showInConversation", false);
    }

    public static boolean isStethoEnabled(Context context) {
        return sp(context).getBoolean("stethoEnabled", false);
    }

    public static boolean isTestEnv(Context context) {
        return sp(context).getBoolean("testEnv", false);
    }

    public static boolean needAutoStartBadge() {
        // The tip key defaults to true, so the badge shows while auto start is enabled, until
        // setAutoStartTipShown(false) is stored.
        return sp(null).getBoolean("autoStartTipShown", true) && isAutoStartEnabled();
    }

    public static void setAutoStartCheckCount(int value) {
        sp(null).edit().putInt("autoStartCheckCount", value).apply();
    }

    public static void setAutoStartTipShown(boolean value) {
        sp(null).edit().putBoolean("autoStartTipShown", value).apply();
    }

    public static void setBatteryCheckCount(int value) {
        sp(null).edit().putInt("batteryCheckCount", value).apply();
    }

    public static void setDebugMode(Context context, boolean value) {
        sp(context).edit().putBoolean("debugMode", value).apply();
    }

    public static void setEnvChanged(boolean value) {
        sp(null).edit().putBoolean("envChanged", value).apply();
    }

    public static void setHttpMode(Context context, boolean value) {
        sp(context).edit().putBoolean("httpMode", value).apply();
    }

    public static void setLinphoneLogOpen(Context context, boolean value) {
        sp(context).edit().putBoolean("linphoneLogOpen", value).apply();
    }

    public static void setLogOpen(Context context, boolean value) {
        sp(context).edit().putBoolean("logOpen", value).apply();
    }

    public static void setRegistrationExpirationTime(int value) {
        sp(null).edit().putInt("registrationExpirationTime", value).apply();
    }

    /**
     * Switches the server environment; on a change the cached server config of the old environment
     * is dropped (ApiUrls.clearServers) so the next initApp fetches the new one.
     */
    public static void setServerEnv(Context context, String value) {
        // The old value is read before writing; setting the same environment again does not clear
        // anything.
        boolean changed = !TextUtils.equals(getServerEnv(context), value);
        // commit writes right away, unlike apply, so the new environment is already stored when
        // the server list is cleared.
        sp(context).edit().putString("serverEnv", value).commit();
        if (changed) {
            envSwitched();
        }
    }

    /**
     * Shared by both environment setters, so the test switch and the named environment clear the
     * same cache.
     */
    private static void envSwitched() {
        setEnvChanged(true);
        com.nordevan.pellaro.retorfit.api.ApiUrls.clearServers();
    }

    public static void setShowInConversation(boolean value) {
        sp(null).edit().putBoolean("showInConversation", value).apply();
    }

    public static void setStethoEnabled(Context context, boolean value) {
        sp(context).edit().putBoolean("stethoEnabled", value).apply();
    }

    public static void setTestEnv(Context context, boolean value) {
        // Same pattern as setServerEnv: compare first, commit, then clear only on a real change.
        boolean changed = isTestEnv(context) != value;
        sp(context).edit().putBoolean("testEnv", value).commit();
        if (changed) {
            envSwitched();
        }
    }

    public static void setWebviewEnabled(Context context, boolean value) {
        sp(context).edit().putBoolean("webviewEnabled", value).apply();
    }

    public static final String DEFAULT_ENV = "main";

    /** The server environment ("main", "test", "pre" or "dev") picked on the debug tool page. */
    public static String getServerEnv() {
        // Same as passing null: the application context's store, with "main" when nothing is
        // stored.
        return getServerEnv(null);
    }

    public static boolean isTestEnv() {
        return isTestEnv(null);
    }

}
