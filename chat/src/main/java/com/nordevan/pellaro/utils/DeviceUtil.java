package com.nordevan.pellaro.utils;

import android.os.Build;

import com.nordevan.pellaro.VanishApplication;

import java.util.Locale;

/**
 * Device identity for web apps and ROM checks.
 */
public class DeviceUtil {

    public static String getUniquePseudoId() {
        return DeviceUtils.getDeviceId(VanishApplication.getAppContext());
    }

    public static boolean isEmui() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("huawei");
    }

    public static boolean isMiui() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("xiaomi");
    }

    /** Forgets device-bound data of the logged-out user (the saved device id of the session). */
    public static void clearDeviceData() {
        com.nordevan.pellaro.config.SessionConfig.saveDeviceId(VanishApplication.getAppContext(), "");
    }
}
