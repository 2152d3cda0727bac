/*
 * Converts dp to pixels and reports screen, system bar and notch sizes in pixels. Screen size
 * comes from the default display's real metrics, which cover the whole display including system
 * bars. When no window manager is available, it falls back to the resource metrics. Bar heights
 * are platform dimension resources looked up by name, and the notch height is read from the decor
 * view's root insets. All methods are static and share no state.
 */
package com.telnevio.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Unit conversion and screen / system bar sizes.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 10 dp at density
        // 2.75 is 27.5, plus 0.5 is 28.0, so it gives 28 px rather than 27.
        return (int) (dp * density + 0.5f);
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Real metrics describe the full display, so the width and height include the status
            // and navigation bars.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            // The resource metrics describe the app's own area rather than the full display.
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static int getDimenByName(Context context, String name) {
        Resources res = context.getResources();
        // The name is looked up among the platform's own ("android") dimensions. getIdentifier
        // returns 0 when no such resource exists, which gives a height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Status bar height from the system dimension; 0 when unknown. */
    public static int getStatusBarHeight(Context context) {
        return getDimenByName(context, "status_bar_height");
    }

    /** Status bar height read from the window's visible frame; 0 when it cannot be measured. */
    public static int getStatusBarHeightFallback(Context context) {
        // Only an Activity has a window to measure. frame.top is the top of the visible area, just
        // below the status bar, and a top of 0 counts as unknown.
        if (context instanceof Activity) {
            Rect frame = new Rect();
            View decor = ((Activity) context).getWindow().getDecorView();
            decor.getWindowVisibleDisplayFrame(frame);
            if (frame.top > 0) {
                return frame.top;
            }
        }
        return 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimenByName(context, "navigation_bar_height");
    }

    /** Height of the display cutout at the top (API 28+), 0 when none. */
    public static int getNotchHeight(Context context) {
        // Display cutouts exist only from API 28 (P). getRootWindowInsets returns null until the
        // decor view is attached, which also gives 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // getSafeInsetTop is how far the cutout reaches in from the top edge; it is 0
                    // when the cutout is on another edge.
                    return cutout.getSafeInsetTop();
                }
            }
        }
        return 0;
    }
}
