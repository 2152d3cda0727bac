/*
 * Null-tolerant checks on lists and maps; isValidIndex reuses the emptiness check, so a null or
 * empty list rejects every index, even 0.
 */
package com.telnevio.core.utils;

import java.util.List;
import java.util.Map;

public class CollectionUtil {

    public static boolean isValidIndex(int index, List<?> list) {
        if (!isListNotEmpty(list))
            return false;
        return index < list.size() && index >= 0;
    }

    public static boolean isListNotEmpty(List<?> list) {
        return list != null && list.size() != 0;
    }

    public static boolean isMapNotEmpty(Map map) {
        return map != null && map.size() != 0;
    }

}
