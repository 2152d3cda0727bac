/*
 * Static helpers that read the display metrics of the given context's resources, so every size is
 * in pixels for the current configuration. The three dp conversion methods share one computation.
 * The keyboard height is inferred from the window's visible frame and root view height.
 */
package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;

/**
 * Screen sizes and unit conversions.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name at run time, and returns 0 when the platform
        // does not define it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 10.5 dp at density 1.5 is 15.75, which becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Height of the soft keyboard now shown over the activity, 0 when hidden. */
    public static int getKeyboardHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        // The visible frame's bottom stops where something covers the window, so root height minus
        // that bottom is the covered strip. For example, 2000 - 1100 = 900.
        int height = decor.getRootView().getHeight() - r.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                // From API 23 the stable bottom inset, such as the navigation bar, is subtracted:
                // 900 - 126 = 774. With the keyboard hidden the result is then about 0 rather than
                // the bar's height.
                height -= insets.getStableInsetBottom();
            }
        }
        // Clamped so that a negative difference reads as hidden.
        return Math.max(height, 0);
    }
}
