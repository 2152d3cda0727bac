/*
 * Debounces clicks with one static timestamp that both methods read and update, so an interval is
 * measured from the last click either method accepted.
 */
package com.telnevio.core.utils;

/**
 * 快速点击类
 */
public class FastClickUtils {

    public static long lastClickTime;

    /**
     * 判断是否是快速多次点击（点击间隔限制为300ms），true快速点击，false不快速点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        // A rejected click does not move lastClickTime: after an accepted click at 1000 ms, a call
        // at 1200 returns true and one at 1350 returns false and becomes the new reference; a
        // negative gap is accepted.
        if (timeD < 300 && timeD >= 0) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断是否是快速多次点击，可以自行设置点击间隔，true快速点击，false不快速点击
     */
    public static boolean isFastClickWithin(int millis) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (timeD < millis && timeD >= 0) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
