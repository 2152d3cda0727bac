package com.nordevan.pellaro.utils;

/**
 * Text helpers of the chat input.
 */
public class TextUtil {

    /** Index of the last "@" (start of a mention), -1 when none. */
    public static int getAtIndex(String text) {
        return text == null ? -1 : text.lastIndexOf('@');
    }
}
