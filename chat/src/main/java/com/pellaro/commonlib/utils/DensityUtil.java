/*
 * Converts dp to pixels with the display metrics of the given resources or context.
 */
package com.pellaro.commonlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp / sp to px.
 */
public class DensityUtil {

    public static float toPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float dpToPx(Resources resources, float dp) {
        return toPx(resources, dp);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (toPx(context.getResources(), dp) + 0.5f);
    }
}
