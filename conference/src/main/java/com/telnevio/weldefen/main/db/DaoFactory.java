/*
 * Mirrors BizFactory for DAO classes. It makes sure DbManager has been created, then returns a
 * cached instance per class, building it with the no-argument constructor on the first request.
 * Its map is separate from BizFactory's, so a class requested through both factories gets two
 * instances.
 */
package com.telnevio.weldefen.main.db;

import com.telnevio.core.utils.Logger;

import java.util.HashMap;

/**
 * DAO工厂
 */

public class DaoFactory {

    private static HashMap<Class, Object> instances = new HashMap<>();

    /**
     * 获取DAO实现类实例
     *
     * @param clazz Class
     * @param <T>   Default Type
     * @return Default Implement Type
     */
    @SuppressWarnings("unchecked")
    public static <T> T getDaoImpl(Class<T> clazz) {

        if (clazz == null) {
            Logger.debug("DaoFactory", "getDaoImpl clazz为空");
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
                // A failed construction logs the error, returns null and leaves the map unchanged,
                // so a later call retries.
                instance = clazz.newInstance();
                instances.put(clazz, instance);
            } catch (Exception e) {
                Logger.debug("DaoFactory", e.toString());
            }
        }

        return (T) instance;

    }

}
