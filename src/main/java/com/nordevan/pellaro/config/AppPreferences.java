package com.nordevan.pellaro.config;

import android.content.Context;

/**
 * Account data kept after a sign-up (the same store as {@link AppConfig3}).
 */
public class AppPreferences {

    public static void saveEmailAccount(Context context, String email) {
        AppConfig3.saveAccountEmail(context, email);
    }

    public static void saveRegisterType(Context context, int type) {
        AppConfig3.setAccountType(context, type);
    }
}
