/*
 * Cuts by character count first and then by width measured with the view's paint, keeping the
 * parenthesized suffix whole. Without a view or a positive width, only the count limit applies.
 */
package com.nordevan.pellaro.utils;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Shortens a name so that name + "(suffix)" fit the given width (and at most maxLen characters).
 */
public class TextEllipsizeUtils {

    public static String ellipsize(TextView view, String name, int maxLen, String suffix, int maxWidth) {
        String n = name == null ? "" : name;
        String s = suffix == null ? "" : "(" + suffix + ")";
        if (maxLen > 0 && n.length() > maxLen) {
            // For example, maxLen 5 turns "Alexandra" into "Alexa…", which is 6 characters.
            n = n.substring(0, maxLen) + "\u2026";
        }
        if (view == null || maxWidth <= 0) {
            return n + s;
        }
        TextPaint paint = view.getPaint();
        // This is the width left after the suffix. A suffix wider than maxWidth leaves 0, which
        // the clamp keeps from going negative.
        float avail = maxWidth - paint.measureText(s);
        CharSequence e = TextUtils.ellipsize(n, paint, Math.max(0, avail), TextUtils.TruncateAt.END);
        return e + s;
    }
}
