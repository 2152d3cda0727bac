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

    public static void savePhoneAccount(Context context, String phone) {
        AppConfig3.saveAccount(context, phone);
        AppConfig3.setAccountType(context, 2);
    }

    public static void saveUsernameAccount(Context context, String username) {
        AppConfig3.saveAccount(context, username);
        AppConfig3.setAccountType(context, 3);
    }
}
