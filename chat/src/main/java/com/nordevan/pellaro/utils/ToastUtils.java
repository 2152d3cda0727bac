/*
 * Every public method leads into post with a text, a duration and an optional context. Resource
 * ids are first turned into strings by res. post ignores empty text and falls back to the
 * VanishApplication context when none is given. It shows the toast directly on the main thread and
 * otherwise posts it to the main looper. Only the two showLong methods use the long duration;
 * every other method is short.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordevan.pellaro.VanishApplication;

/**
 * Shows short toasts from any thread, on the application context.
 */
public class ToastUtils {

    /**
     * Built once at class load and bound to the main looper, so it can be used from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void post(final Context context, final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Uses the application context, so a posted toast holds no activity.
        final Context c = context != null ? context.getApplicationContext() : VanishApplication.getAppContext();
        if (c == null) {
            return;
        }
        // On the main thread the toast is shown at once rather than queued behind pending
        // messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, text, duration).show();
                }
            });
        }
    }

    private static String res(Context context, int resId) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        // Returns null only when no context can be found. An unknown id throws from getString.
        return c == null ? null : c.getString(resId);
    }

    public static void show(String text) {
        post(null, text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        post(null, res(null, resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        post(context, res(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showShort(int resId) {
        show(resId);
    }

    public static void showShort(String text) {
        show(text);
    }

    public static void showLong(String text) {
        post(null, text, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        post(null, res(null, resId), Toast.LENGTH_LONG);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
