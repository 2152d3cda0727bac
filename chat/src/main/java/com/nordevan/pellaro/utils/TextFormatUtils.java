package com.nordevan.pellaro.utils;

/**
 * Clean-up of message texts for display.
 */
public class TextFormatUtils {

    /** Line breaks unified, trailing spaces removed. */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace('\r', '\n').replaceAll("[ \\t]+\n", "\n");
    }

    public static String format(String text) {
        return formatText(text);
    }

    /** Control characters (other than line breaks and tabs) removed, ends trimmed. */
    public static String filterText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\p{Cntrl}&&[^\n\t]]", "").trim();
    }
}
