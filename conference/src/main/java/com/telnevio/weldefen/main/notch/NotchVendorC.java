package com.telnevio.weldefen.main.notch;

import android.content.Context;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * Notch support of the second vendor (before Android P): the system property ro.miui.notch tells
 * whether the screen has a notch, and Window.addExtraFlags lets the window use the notch area.
 */
public class NotchVendorC {

    private static final String TAG = "NotchVendorC";
    private static final int FLAG_NOTCH_IMMERSIVE = 0x00000100;
    private static final int FLAG_NOTCH_PORTRAIT = 0x00000200;
    private static final int FLAG_NOTCH_LANDSCAPE = 0x00000400;

    public static boolean hasNotch(Context context) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = properties.getMethod("getInt", String.class, int.class);
            Object value = getInt.invoke(properties, "ro.miui.notch", 0);
            return value instanceof Integer && (Integer) value == 1;
        } catch (Throwable t) {
            Log.e(TAG, "hasNotch " + t);
            return false;
        }
    }

    public static void addNotchFlag(Window window) {
        if (window == null) {
            return;
        }
        try {
            Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            addExtraFlags.invoke(window, FLAG_NOTCH_IMMERSIVE | FLAG_NOTCH_PORTRAIT | FLAG_NOTCH_LANDSCAPE);
        } catch (Throwable t) {
            Log.e(TAG, "addNotchFlag " + t);
        }
    }
}
