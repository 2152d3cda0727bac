package com.telnevio.core.utils;

public class ClickUtils extends FastClickUtils {

    /** True when the previous accepted click was less than millis ago. */
    public static boolean isFastDoubleClick(int millis) {
        return isFastClickWithin(millis);
    }
}
