/*
 * Turns positional values into string maps for analytics events. Every builder starts from list(),
 * which keys each value by its index as text. Some builders then add one named key that repeats
 * the first value. buildParams does the same with Integer keys.
 */
package com.nordevan.pellaro.utils;

import java.util.HashMap;

/**
 * Builds the attribute maps of analytics events: positional values under the keys "0", "1", ...
 */
public class EventParams {

    /**
     * Each value is stored through String.valueOf, so null becomes "null". For example, list("a",
     * 3) gives {"0"="a", "1"="3"}.
     */
    private static HashMap<String, String> list(Object... values) {
        HashMap<String, String> map = new HashMap<>();
        // Only a null array gives an empty map. A single null passed as Object, as in of(null), is
        // wrapped into a one-element array and gives {"0"="null"}.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                map.put(String.valueOf(i), String.valueOf(values[i]));
            }
        }
        return map;
    }

    public static HashMap<String, String> empty() {
        return new HashMap<>();
    }

    public static HashMap<String, String> of(Object value) {
        return list(value);
    }

    public static HashMap<String, String> create(Object value) {
        return list(value);
    }

    public static HashMap<String, String> single(Object value) {
        return list(value);
    }

    public static HashMap<String, String> build(Object value) {
        return list(value);
    }

    public static HashMap<String, String> build(Object first, Object second) {
        return list(first, second);
    }

    public static HashMap<String, String> build(Object first, Object second, Object third) {
        return list(first, second, third);
    }

    public static HashMap<String, String> pair(Object first, Object second) {
        return list(first, second);
    }

    public static HashMap<String, String> ofState(Object state) {
        // The same value appears twice, for example ofState(2) gives {"0"="2", "state"="2"};
        // withType, withId and ofResult follow the same shape.
        HashMap<String, String> map = list(state);
        map.put("state", String.valueOf(state));
        return map;
    }

    public static HashMap<String, String> ofResult(Object result) {
        HashMap<String, String> map = list(result);
        map.put("result", String.valueOf(result));
        return map;
    }

    public static HashMap<String, String> result(Object result) {
        return ofResult(result);
    }

    public static HashMap<String, String> withType(Object type) {
        HashMap<String, String> map = list(type);
        map.put("type", String.valueOf(type));
        return map;
    }

    public static HashMap<String, String> withId(Object id) {
        HashMap<String, String> map = list(id);
        map.put("id", String.valueOf(id));
        return map;
    }

    public static HashMap<String, String> ofShare(Object fileType, Object count, Object attr) {
        return list(fileType, count, attr);
    }

    public static HashMap<String, String> buildFilterParams(Object filterType) {
        return list(filterType);
    }

    public static HashMap<String, String> buildCropParams(Object cropType) {
        return list(cropType);
    }

    public static HashMap<String, String> buildAddScannerParams(Object sourceType, Object totalPages, Object addedPages) {
        return list(sourceType, totalPages, addedPages);
    }

    /** Call statistics: the values by position, key 0 holding the event key. */
    public static HashMap<Integer, String> buildParams(Object... values) {
        // Same positional scheme as list(), but keyed by Integer, so buildParams("k", 5) gives
        // {0="k", 1="5"}.
        HashMap<Integer, String> map = new HashMap<>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                map.put(i, String.valueOf(values[i]));
            }
        }
        return map;
    }
}
