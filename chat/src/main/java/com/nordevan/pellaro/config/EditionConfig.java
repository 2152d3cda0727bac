/*
 * Gives app-wide names and product switches as static methods. The app name comes from the
 * manifest label, the activity classes are fixed, and the login state, account type and QR content
 * are read from SessionConfig. The VPN checks pass the call on to AppConfig.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.activity.MainActivity;

/**
 * Product switches (which screens and options this flavour has) and app-wide names.
 */
public class EditionConfig {

    /** The app's label from the manifest. */
    public static String getAppName() {
        Context context = VanishApplication.getAppContext();
        // Returns an empty string before the application context is available.
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // loadLabel falls back to the package name when there is no label.
        return label == null ? "" : label.toString();
    }

    public static Class<?> getLauncherClass() {
        // Returns the same class as getLaunchActivityClass.
        return LauncherActivity.class;
    }

    public static Class<?> getLaunchActivityClass() {
        return LauncherActivity.class;
    }

    public static Class<?> getDefaultActivityClass() {
        return MainActivity.class;
    }

    /** Content of the user's own QR card: the user code behind the app's user scheme. */
    public static String getUserQrContent() {
        return "user://" + SessionConfig.getUserCode();
    }

    public static boolean isLoggedIn() {
        return SessionConfig.isLoggedIn(VanishApplication.getAppContext());
    }

    public static boolean isCustomerServiceHidden() {
        return false;
    }

    public static boolean isLargeGroupLimitEnabled() {
        return true;
    }

    public static boolean isMigrationEnabled() {
        return true;
    }

    public static boolean isModifyPwdDisabled() {
        return false;
    }

    public static boolean isMyStatusEnabled() {
        return true;
    }

    public static boolean isPasswordSettingEnabled() {
        return true;
    }

    public static boolean isPrivateMode() {
        return false;
    }

    public static boolean isVanish() {
        return true;
    }

    public static boolean isVanishAccount() {
        // Every account type except 4 counts as a Vanish account, including when no type has been
        // stored.
        return SessionConfig.getAccountType(VanishApplication.getAppContext()) != 4;
    }

    public static boolean isVipEnabled() {
        return true;
    }

    public static boolean isVpnAvailable() {
        // Both VPN checks give the same answer as AppConfig.isVpnSupported.
        return AppConfig.isVpnSupported();
    }

    public static boolean isVpnSupported() {
        return AppConfig.isVpnSupported();
    }
}
