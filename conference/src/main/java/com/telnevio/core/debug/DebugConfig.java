/*
 * Static getters and setters over the SharedPreferences file "debug_config", accessed through
 * SPUtils. They hold an environment index, a log switch, a resolution overlay switch and an HTTP
 * mode flag.
 */
package com.telnevio.core.debug;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.telnevio.core.utils.AppUtils;

public class DebugConfig {

    public static int getEnv() {
        // Defaults to 0 until setEnv stores a value.
        return getPreferences().getInt("env", 0);
    }

    public static void setEnv(int env) {
        getPreferences().put("env", env);
    }

    public static void setLogOpen(boolean isLogOpen) {
        getPreferences().put("is_open_log", isLogOpen);
    }

    public static boolean isLogOpen(Context context) {
        // Until a value is stored, logging follows whether the app is debuggable.
        return getPreferences().getBoolean("is_open_log", AppUtils.isDebuggable(context));
    }

    public static void setShowResolution(boolean isShowResolution) {
        getPreferences().put("is_show_resolution", isShowResolution);
    }

    public static boolean isHttpMode() {
        return getPreferences().getBoolean("is_http_mode", false);
    }

    public static boolean isShowResolution(Context context) {
        // Falls back to the debuggable state, the same way as isLogOpen.
        return getPreferences().getBoolean("is_show_resolution", AppUtils.isDebuggable(context));
    }

    private static SPUtils getPreferences() {
        return SPUtils.getInstance("debug_config");
    }
}
