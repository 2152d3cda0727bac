/*
 * Checks by class name whether a service appears in the ActivityManager's running list. A missing
 * context, manager or list gives false.
 */
package com.nordevan.pellaro.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether a service of this app runs.
 */
public class ServiceUtil {

    @SuppressWarnings("deprecation")
    public static boolean isRunning(Context context, Class<?> serviceClass) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every entry. From Android 8.0 this call returns only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : list) {
            // Only the fully qualified class name is compared, not the package of the running
            // service.
            if (info.service != null && serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
