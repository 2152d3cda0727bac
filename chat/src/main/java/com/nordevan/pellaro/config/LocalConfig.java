/*
 * Stores whether TCP tunnelling is switched on, in the private localconfig preferences file.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;

/**
 * Local network settings.
 */
public class LocalConfig {

    private static final String PREFS = "localconfig";

    private static SharedPreferences sp(Context context) {
        // A null context falls back to the application's global context.
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setTcpTunnelEnabled(Context context, boolean value) {
        sp(context).edit().putBoolean("tcpTunnelEnabled", value).apply();
    }

    public static boolean isTcpTunnelEnabled(Context context) {
        // Reads false until setTcpTunnelEnabled has stored a value.
        return sp(context).getBoolean("tcpTunnelEnabled", false);
    }
}
