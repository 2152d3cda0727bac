/*
 * Supplies one shared Gson built with custom adapters for the boxed and primitive boolean and
 * number types and for Map<String, Object>. getInstance creates the singleton lazily. getGson
 * builds the Gson through registerTypeAdapters on its first call and caches it, so later calls
 * return the same object.
 */
package com.telnevio.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnevio.core.utils.adapter.BooleanAdapter;
import com.telnevio.core.utils.adapter.DoubleAdapter;
import com.telnevio.core.utils.adapter.FloatAdapter;
import com.telnevio.core.utils.adapter.IntegerAdapter;
import com.telnevio.core.utils.adapter.LongAdapter;
import com.telnevio.core.utils.adapter.MapAdapter;

import java.util.HashMap;
import java.util.Map;

public class GsonUtil {
    private static GsonUtil instance;
    /** 按名称缓存已创建的 gson */
    protected Map<String,Gson> gsonCache = new HashMap<>();

    public static GsonUtil getInstance() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }

    public Gson getGson() {
        Gson gson = gsonCache.get("ordinary_gson");
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            registerTypeAdapters(gsonBuilder);
            gson = gsonBuilder.create();
            gsonCache.put("ordinary_gson", gson);
        }
        return gson;
    }

    /**
     * 注册基础类型的TypeAdapter
     * @param gsonBuilder 指定builder
     */
    protected void registerTypeAdapters(GsonBuilder gsonBuilder) {
        // A null builder is logged and left alone; getGson never passes one.
        if (gsonBuilder == null) {
            Logger.log("GsonUtil", "registerBaseTypeAdapter");
            return;
        }
        // Each type is registered twice because Gson matches adapters by exact type: Integer.class
        // covers boxed fields and Integer.TYPE covers int fields.
        gsonBuilder
                .registerTypeAdapter(Boolean.class, new BooleanAdapter())
                .registerTypeAdapter(Boolean.TYPE, new BooleanAdapter())
                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerAdapter())
                .registerTypeAdapter(Float.class, new FloatAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatAdapter())
                .registerTypeAdapter(Double.class, new DoubleAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleAdapter())
                .registerTypeAdapter(Long.class, new LongAdapter())
                .registerTypeAdapter(Long.TYPE, new LongAdapter())
                .registerTypeAdapter((new MapTypeToken(this)).getType(), new MapAdapter());

    }


}
