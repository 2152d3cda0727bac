/*
 * Joins brand, model, Android release and the app's version name with underscores into one device
 * string, for example brand_model_release_version.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device and app version facts for the web apps' user agent.
 */
public class DeviceInfoUtil {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty version, so the joined string then ends with a
            // trailing underscore.
            return "";
        }
    }

    public static String getDeviceInfo(Context context) {
        return getBrand() + "_" + getModel() + "_" + Build.VERSION.RELEASE + "_" + getVersionName(context);
    }
}
