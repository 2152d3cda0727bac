/*
 * Hands out shared executors by string key, creating each one on first request from a type code (0
 * cached pool, 1 single thread, 2 fixed pool of two). The type only matters on first creation:
 * later calls with the same key return the stored executor whatever type they pass.
 */
package com.telnevio.weldefen.main.executor;

import android.text.TextUtils;

import com.telnevio.core.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorFactory {

    private static Map<String, Executor> executors = new HashMap<>();

    /**
     * 根据类型创建executor: 0 cached, 1 single, 2 fixed(2)
     */
    private static Executor createExecutor(int type) {
        if (type == 0) {
            return Executors.newCachedThreadPool();
        }
        else if (type == 1) {
            return Executors.newSingleThreadExecutor();
        }
        else if (type == 2) {
            return Executors.newFixedThreadPool(2);
        }

        Logger.error("ExecutorFactory", "createExectutor type not support>error!");
        return null;
    }

    /**
     * 获取/创建executor
     */
    public static synchronized Executor getExecutor(String executorKey, int type) {
        // A null or empty key, or an unsupported type, yields null and stores nothing, so a later
        // call can still create the executor.
        if (TextUtils.isEmpty(executorKey)) {
            Logger.error("ExecutorFactory", "getExecutor executorKey is null>error!");
            return null;
        }

        Executor executor = executors.get(executorKey);
        if (executor == null) {
            executor = createExecutor(type);
            if (executor == null) {
                Logger.error("ExecutorFactory", "getExecutor executor is null>error!");
                return null;
            }

            executors.put(executorKey, executor);
        }

        return executor;
    }
}
