/*
 * Parses text into an int, long, float or double after trimming surrounding spaces, returning a
 * fallback instead of throwing for null, malformed or out-of-range input.
 */
package com.nordevan.pellaro.utils;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public class NumberParser {

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * For example " 42 " gives 42, while "4.2", or "3000000000" (beyond the int range), throws
     * inside and returns def.
     */
    public static int parseInt(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String value) {
        return parseLong(value, 0L);
    }

    public static long parseLong(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Unlike the int and long forms there is no default parameter; null or unparsable input always
     * yields 0.
     */
    public static float parseFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static double parseDouble(String value) {
        if (value == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
