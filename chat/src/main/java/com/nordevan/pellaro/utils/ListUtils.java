/*
 * Null-tolerant checks on emptiness, size and index range. The alias methods all delegate to the
 * core isNotEmpty and isValidIndex checks, so a null collection, map or array always counts as
 * empty.
 */
package com.nordevan.pellaro.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks on lists, maps and arrays.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Arrays are checked by length only, so an array holding only nulls counts as not empty.
     */
    public static <T> boolean isNotEmpty(T[] array) {
        return array != null && array.length > 0;
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean hasItems(Collection<?> list) {
        return isNotEmpty(list);
    }

    public static boolean isValid(Collection<?> list) {
        return isNotEmpty(list);
    }

    public static boolean isMapNotEmpty(Map<?, ?> map) {
        return isNotEmpty(map);
    }

    public static boolean isValidMap(Map<?, ?> map) {
        return isNotEmpty(map);
    }

    /**
     * The index must lie in [0, size). For a list of size 3, indexes 0 to 2 pass, while -1 and 3
     * fail. A null list fails every index.
     */
    public static boolean isValidIndex(int index, List<?> list) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isIndexValid(int index, List<?> list) {
        return isValidIndex(index, list);
    }

    /**
     * The same check as above with the arguments in the other order.
     */
    public static boolean isValidIndex(List<?> list, int index) {
        return isValidIndex(index, list);
    }

    /**
     * A null collection has size 0.
     */
    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }
}
