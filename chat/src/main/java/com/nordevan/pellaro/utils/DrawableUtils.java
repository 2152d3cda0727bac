/*
 * Returns drawables tinted with a color list, either from a given drawable or from a resource
 * loaded through the app context.
 */
package com.nordevan.pellaro.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.nordevan.pellaro.VanishApplication;

/**
 * Tinted copies of drawables.
 */
public class DrawableUtils {

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable == null) {
            return null;
        }
        // mutate() stops the tint from reaching other drawables that share the same loaded state;
        // a null drawable yields null.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static Drawable getTintDrawable(int resId, int color) {
        Drawable d = ContextCompat.getDrawable(VanishApplication.getAppContext(), resId);
        // valueOf makes a one-color list, so every state gets the same tint.
        return tintDrawable(d, ColorStateList.valueOf(color));
    }
}
