/*
 * Static helpers for string arrays and lists: null-aware membership, joining, splitting on a
 * literal separator, and coloring each occurrence of a word in a text.
 */
package com.nordevan.pellaro.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array and string-list helpers.
 */
public class ArrayUtils {

    public static boolean contains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            // Null-safe comparison, so a null value matches a null entry.
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String join(List<String> list, String separator) {
        if (list == null) {
            return "";
        }
        return TextUtils.join(separator, list);
    }

    public static List<String> splitToList(String text, String separator) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        // Pattern.quote makes the separator literal, so "." or "|" split as plain characters.
        // String.split drops trailing empty pieces: "a,b,," gives [a, b].
        list.addAll(Arrays.asList(text.split(java.util.regex.Pattern.quote(separator))));
        return list;
    }

    /** The message with every occurrence of target drawn in the given color. */
    public static SpannableString highlight(int color, String message, String target) {
        SpannableString span = new SpannableString(message == null ? "" : message);
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(target)) {
            return span;
        }
        int from = 0;
        int i;
        // The search resumes after each match, so matches don't overlap: target "aa" in "aaaa"
        // colors spans 0–2 and 2–4. Each match gets a new span object, because one span instance
        // can be attached only once.
        while ((i = message.indexOf(target, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(color), i, i + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = i + target.length();
        }
        return span;
    }
}
