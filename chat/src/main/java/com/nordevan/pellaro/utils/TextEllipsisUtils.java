/*
 * Forwards to TextEllipsizeUtils.ellipsize under a second name, with the same arguments in the
 * same order.
 */
package com.nordevan.pellaro.utils;

import android.widget.TextView;

public class TextEllipsisUtils {

    public static String getEllipsizedName(TextView view, String name, int maxLen, String suffix, int maxWidth) {
        return TextEllipsizeUtils.ellipsize(view, name, maxLen, suffix, maxWidth);
    }
}
