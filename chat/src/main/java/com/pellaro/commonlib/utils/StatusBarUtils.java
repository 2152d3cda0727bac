/*
 * Sets the status and navigation bar colours and switches the status-bar icons between dark and
 * light. Each method does nothing for a null activity or below the API level its feature needs:
 * Lollipop for colours, M for icon mode.
 */
package com.pellaro.commonlib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and light / dark icons.
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag is cleared and system-bar backgrounds are enabled because
        // setStatusBarColor has no effect otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Status bar colour and navigation bar colour. */
    public static void setColor(Activity activity, int color, int navigationColor) {
        setColor(activity, color);
        // The status colour is applied first, under the same version check.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(navigationColor);
        }
    }

    /** light true: dark icons on a light status bar. */
    public static void setLightMode(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            // Only the light-status-bar bit is set or cleared, and the window's other system UI
            // flags are kept.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** dark true: light icons on a dark status bar. */
    public static void setDarkMode(Activity activity, boolean dark) {
        // Dark mode is the inverse of light mode.
        setLightMode(activity, !dark);
    }
}
