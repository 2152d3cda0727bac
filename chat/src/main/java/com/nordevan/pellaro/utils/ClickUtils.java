package com.nordevan.pellaro.utils;

import android.os.SystemClock;

/**
 * Guards against repeated clicks.
 */
public class ClickUtils {

    private static final int DEFAULT_INTERVAL = 500;
    private static long lastClickTime;
    private static long lastDoubleClickTime;

    /** True when the previous click was less than interval ms ago (the click is then ignored). */
    public static synchronized boolean isFastClick(int interval) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastDoubleClick(int interval) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastDoubleClickTime < interval) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_INTERVAL);
    }
}
