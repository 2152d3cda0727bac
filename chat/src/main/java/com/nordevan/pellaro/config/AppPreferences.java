/*
 * Records sign-up results in SessionConfig's store. Phone and username sign-ups save the account
 * and also set account type 2 or 3, while email sign-up saves only the address and leaves the type
 * to saveRegisterType.
 */
package com.nordevan.pellaro.config;

import android.content.Context;

/**
 * Account data kept after a sign-up (the same store as {@link SessionConfig}).
 */
public class AppPreferences {

    public static void saveEmailAccount(Context context, String email) {
        SessionConfig.saveAccountEmail(context, email);
    }

    public static void saveRegisterType(Context context, int type) {
        SessionConfig.setAccountType(context, type);
    }

    public static void savePhoneAccount(Context context, String phone) {
        SessionConfig.saveAccount(context, phone);
        // Written after the account, so both come from the same sign-up call.
        SessionConfig.setAccountType(context, 2);
    }

    public static void saveUsernameAccount(Context context, String username) {
        SessionConfig.saveAccount(context, username);
        SessionConfig.setAccountType(context, 3);
    }
}
