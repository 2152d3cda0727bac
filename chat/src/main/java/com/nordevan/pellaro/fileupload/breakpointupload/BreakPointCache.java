/*
 * Keeps breakpoint-upload records, a map from message id to MessageInfo, for the current user
 * through CacheManager. Reads and saves first run checkUser, so the in-memory BreakPointCachePojo
 * is dropped whenever the user id changes, and the next read reloads it from the cache under that
 * user's key. Every save writes the whole pojo back under the same key.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cache.CacheManager;
import com.nordevan.pellaro.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @类描述:断点上传缓存
 */
public class BreakPointCache {
    private static final String key = "BreakPointCache_";
    /**
     * Passed to CacheManager.put as the lifetime of each saved entry; the product is 604800.
     */
    private static final int maxTime = 60 * 60 * 24 * 7;
    private static volatile BreakPointCache instance;
    BreakPointCachePojo breakPointCachePojo = null;
    /**
     * Key the held pojo belongs to; checkUser compares it with the key for the current user id.
     */
    private String pojoKey = null;

    public static BreakPointCache getInstance() {
        if (instance == null) {
            synchronized (BreakPointCache.class) {
                if (instance == null) {
                    instance = new BreakPointCache();
                }
            }
        }
        return instance;
    }

    private String getKey() {
        return key + UserManager.getInstance().getUserId();
    }

    private void checkUser() {
        String current = getKey();
        if (!current.equals(pojoKey)) {
            breakPointCachePojo = null;
            pojoKey = current;
        }
    }

    public MessageInfo getMessageInfo(String messageId) {
        Map<String, MessageInfo> messageInfoMap = getmMessageTaskMap();
        if (messageInfoMap == null) {
            return null;
        }
        return messageInfoMap.get(messageId);
    }


    /**
     * Loads lazily: when no pojo is held it asks CacheManager for the user key and keeps the
     * result only if it is a BreakPointCachePojo. With nothing cached it returns a fresh empty
     * HashMap that is not attached to the cache, so changes to it persist only through
     * saveMessageTaskLMap. It returns null when a held pojo has no map yet, which getMessageInfo
     * handles.
     */
    public synchronized Map<String, MessageInfo> getmMessageTaskMap() {
        checkUser();
        if (breakPointCachePojo == null) {
            Object cached = CacheManager.getInstance(VanishApplication.getAppContext()).get(getKey());
            if (cached != null && cached instanceof BreakPointCachePojo) {
                breakPointCachePojo = (BreakPointCachePojo) cached;
            }
        }
        if (breakPointCachePojo == null) {
            return new HashMap<>();
        }
        return breakPointCachePojo.getmMessageTaskList();
    }

    /**
     * Changes only the held pojo and skips checkUser; the stored copy changes at the next save.
     */
    public void removeMsgInfo(String messageId) {
        if (breakPointCachePojo == null) {
            return;
        }
        breakPointCachePojo.removeMessageInfo(messageId);
    }

    public void saveMessageTaskLMap(Map<String, MessageInfo> messageTaskLMap) {
        checkUser();
        if (breakPointCachePojo == null) {
            breakPointCachePojo = new BreakPointCachePojo();
        }
        breakPointCachePojo.setmMessageTaskList(messageTaskLMap);
        CacheManager.getInstance(VanishApplication.getAppContext()).put(getKey(), breakPointCachePojo, maxTime);
    }

    /**
     * Synchronized like getmMessageTaskMap; any exception from the cache write is printed and
     * swallowed, so the caller cannot tell that a save failed.
     */
    public synchronized void saveMsgInfo(String messageId, MessageInfo messageInfo) {
        try {
            checkUser();
            if (breakPointCachePojo == null) {
                breakPointCachePojo = new BreakPointCachePojo();
            }
            breakPointCachePojo.saveMessageInfo(messageId, messageInfo);
            CacheManager.getInstance(VanishApplication.getAppContext()).put(getKey(), breakPointCachePojo, maxTime);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
