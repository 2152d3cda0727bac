package com.nordevan.pellaro.cache.model;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The message level (security level) of each group, and the recent-chat entry of a chat.
 */
public class LevelCache {

    private static final ConcurrentHashMap<String, Integer> LEVELS = new ConcurrentHashMap<>();

    public static void saveLevel(String groupId, int level) {
        if (groupId != null) {
            LEVELS.put(groupId, level);
            DatabaseManager.putValue("level_" + groupId, String.valueOf(level));
        }
    }

    public static int getLevel(String groupId) {
        if (groupId == null) {
            return 0;
        }
        Integer v = LEVELS.get(groupId);
        if (v == null) {
            String s = DatabaseManager.getValue("level_" + groupId);
            v = s == null ? 0 : com.nordevan.pellaro.utils.NumberParser.parseInt(s, 0);
            LEVELS.put(groupId, v);
        }
        return v;
    }

    /** The chat's entry of the recent-chat list, from the local database. */
    public static RecentMsg getRecentMsg(String chatId) {
        return DatabaseManager.queryById(RecentMsg.class, chatId);
    }
}
