/*
 * Formats a fraction as a one-decimal percent: 0.256f gives "25.6%".
 */
package com.telnevio.core.utils;

import java.text.DecimalFormat;

public class PercentUtil {
    private static DecimalFormat percentFormat = new DecimalFormat("0.0%");

    public static String formatPercent(float num) {
        return percentFormat.format(num);
    }
}
