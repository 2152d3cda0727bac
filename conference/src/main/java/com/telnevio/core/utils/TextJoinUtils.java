package com.telnevio.core.utils;

import java.util.Collection;

/**
 * Joins the items of a list into one text.
 */
public class TextJoinUtils {

    /** Items in order, separated by separator; "" for a null or empty list. */
    public static String join(Collection<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }
}
