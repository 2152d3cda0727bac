/*
 * TypeToken subclass whose generic superclass carries Map<String, Object>, giving GsonUtil that
 * Type.
 */
package com.telnevio.core.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>> {
    final GsonUtil gsonUtil;

    MapTypeToken(GsonUtil gsonutil)
    {
        super();
        gsonUtil = gsonutil;
    }
}
