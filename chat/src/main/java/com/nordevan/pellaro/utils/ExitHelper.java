package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay permission of the floating call window, and what is released when the app exits.
 */
public class ExitHelper {

    public static boolean hasOverlayPermission(Context context) {
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    public static void openOverlaySettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    /** Frees what an earlier run held (screen wake lock) when the launcher starts again. */
    public static void release() {
        DeviceUtils.releaseScreenOn();
    }
}
