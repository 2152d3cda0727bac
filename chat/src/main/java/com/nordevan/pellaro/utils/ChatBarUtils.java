/*
 * Sets a chat bar button's text colour and places an icon above its text.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Icon and colour of a chat bar button (normal or burn-after-reading mode).
 */
public class ChatBarUtils {

    public static void setIcon(TextView view, Context context, int textColor, int iconRes) {
        if (view == null) {
            return;
        }
        view.setTextColor(textColor);
        Drawable d = ContextCompat.getDrawable(context, iconRes);
        if (d != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon gets its intrinsic
            // size here.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        view.setCompoundDrawables(null, d, null, null);
    }
}
