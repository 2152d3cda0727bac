/*
 * Answers whether a group's history is being downloaded by looking up its id in a concurrent set
 * of group ids.
 */
package com.nordevan.pellaro.core.history;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群历史消息的下载状态：正在下载历史消息的群.
 */
public class ReadStateUtils {

    private static final Set<String> LOADING_GROUPS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private ReadStateUtils() {
    }

    /**
     * 该群是否正在下载历史消息.
     */
    public static boolean isLoadingHistory(String groupId) {
        // The empty check comes first, which also keeps a null id away from the concurrent set,
        // since it rejects null.
        return !TextUtils.isEmpty(groupId) && LOADING_GROUPS.contains(groupId);
    }
}
