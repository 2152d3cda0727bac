package com.nordevan.pellaro.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared Gson, plus a lenient one that never throws on bad input.
 */
public class GsonHelper {

    private static final GsonHelper INSTANCE = new GsonHelper();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Gson safeGson = new GsonBuilder().disableHtmlEscaping().serializeNulls().setLenient().create();

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }

    private final Map<String, Gson> keyedGsons = new HashMap<>();

    /**
     * A Gson with one extra type adapter (a JsonSerializer / JsonDeserializer / TypeAdapter for the
     * type), built once and kept under the key.
     */
    public synchronized Gson getGson(String key, Type type, Object typeAdapter) {
        Gson g = keyedGsons.get(key);
        if (g == null) {
            GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
            if (type != null && typeAdapter != null) {
                builder.registerTypeAdapter(type, typeAdapter);
            }
            g = builder.create();
            keyedGsons.put(key, g);
        }
        return g;
    }

    public Gson getSafeGson() {
        return safeGson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            ExceptionUtils.handle(e);
            return null;
        }
    }

    /** A JSON array as a list; empty on null or bad input. */
    public <T> List<T> fromJsonList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return list;
        }
        try {
            Type type = TypeToken.getParameterized(List.class, cls).getType();
            List<T> parsed = gson.fromJson(json, type);
            if (parsed != null) {
                list.addAll(parsed);
            }
        } catch (JsonParseException e) {
            ExceptionUtils.handle(e);
        }
        return list;
    }

    /** A JSON object as a map; empty on null or bad input. */
    public Map<String, Object> parseMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            Map<String, Object> parsed = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (parsed != null) {
                map.putAll(parsed);
            }
        } catch (JsonParseException e) {
            ExceptionUtils.handle(e);
        }
        return map;
    }
}
