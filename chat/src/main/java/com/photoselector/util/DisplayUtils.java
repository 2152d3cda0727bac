package com.photoselector.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Cell size of the photo grid (four columns).
 */
public class DisplayUtils {

    public static final int COLUMNS = 4;

    public static int getItemWidth(Activity activity) {
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        return m.widthPixels / COLUMNS;
    }
}
