/*
 * Lazily builds and caches one instance per requested Biz class, and makes sure the DbManager
 * singleton exists before handing any instance out. Each instance comes from the class's
 * no-argument constructor and stays in a static map for the life of the process, so all callers
 * asking for the same class share one object.
 */
package com.telnevio.weldefen.main.db;

import com.telnevio.core.utils.Logger;

import java.util.HashMap;

/**
 * <p>Biz工厂</p>
 */

public class BizFactory {

    private static HashMap<Class, Object> instances = new HashMap<>();

    /**
     * 获取Biz实现类实例
     *
     * @param clazz Class
     * @param <T>   Default Type
     * @return Default Implement Type
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBizImpl(Class<T> clazz) {

        // A null class is logged and returns null without touching the database.
        if (clazz == null) {
            Logger.debug("BizFactory", "getBizImpl clazz为空");
            return null;
        }

        // 1、如果DB未创建，先创建
        if (!DbManager.isInstanceCreated()) {
            DbManager.getInstance();
        }

        // 2、尝试从Map获取实例，并进行必要的初始化
        Object instance = instances.get(clazz);

        // 2.1、如果Map中未找到该实例，则生成新实例，并放入到Map中
        if (instance == null) {
            try {
                // If construction throws, the error is only logged, null is returned and nothing
                // is cached, so the next call tries again.
                instance = clazz.newInstance();
                instances.put(clazz, instance);
            } catch (Exception e) {
                Logger.debug("BizFactory", e.toString());
            }
        }

        return (T) instance;

    }

}
