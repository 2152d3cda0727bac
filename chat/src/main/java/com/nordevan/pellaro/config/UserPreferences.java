/*
 * Reads and writes the signed-in user's token, user code and user name by passing each call
 * straight to SessionConfig; the private sp helper opens the preferences file named by PREFS and
 * falls back to the application context when given a null context.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;

/**
 * User data used by the feedback page.
 */
public class UserPreferences {

    private static final String PREFS = "userpreferences";

    private static SharedPreferences sp(Context context) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return SessionConfig.getToken(context);
    }

    public static String getUserId(Context context) {
        return SessionConfig.getUserCode(context);
    }

    public static void saveUserName(Context context, String value) {
        SessionConfig.setUsername(context, value);
    }


}
