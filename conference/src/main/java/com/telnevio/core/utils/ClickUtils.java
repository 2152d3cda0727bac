package com.telnevio.core.utils;

/**
 * Click throttling under the name most screens use; shares {@link FastClickUtils}' last-click time.
 */
public class ClickUtils extends FastClickUtils {

    /** True when the previous accepted click was less than millis ago. */
    public static boolean isFastDoubleClick(int millis) {
        return isFastClickWithin(millis);
    }
}
