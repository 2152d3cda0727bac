/*
 * Hands out executors cached by string key in a static map. Repeated calls with the same key
 * return the same executor whatever type they pass, so the type matters only on the first call for
 * a key.
 */
package com.zendanex.sdk.executor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.zendanex.droid.Logger;

public class ExecutorFactory {

    /**
     * Shared by all callers and touched only inside the synchronized getExecutor, which guards it
     * with the class lock.
     */
    private static Map<String, Executor> executors = new HashMap<>();


    // executorType: 0 cached pool, 1 single thread, 2 fixed pool of two threads
    private static Executor createExecutor(int executorType){
        if(executorType == 0){
            return Executors.newCachedThreadPool();
        }
        if(executorType == 1){
            return Executors.newSingleThreadExecutor();
        }
        if(executorType == 2){
            return Executors.newFixedThreadPool(2);
        }
        Logger.e("SDKExecutorFactory","createExectutor type not support>error!");
        return null;
    }

    /**
     * Synchronized so that two threads asking for the same new key cannot each create and store an
     * executor. A null or empty key, or a type other than 0, 1 or 2, returns null and caches
     * nothing.
     */
    public static synchronized Executor getExecutor(String executorKey,int executorType){
        if(TextUtils.isEmpty(executorKey)){
            Logger.e("SDKExecutorFactory","getExecutor executorKey is null>error!");
            return null;
        }
        Executor executor = executors.get(executorKey);
        if(executor == null){
            executor = createExecutor(executorType);
            if(executor != null){
                executors.put(executorKey,executor);
            }else{
                Logger.e("SDKExecutorFactory","getExecutor executor is null>error!");
                return null;
            }
        }
        return executor;
    }


}
