package com.nordevan.pellaro.db;

import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used group chats of the forward / pick-a-group screens, kept per user (as a JSON list in the
 * account database's key/value records).
 */
public class ChatDbManager {

    private static final String KEY = "recent_groups_";
    private static ChatDbManager sInstance;

    public static synchronized ChatDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatDbManager();
        }
        return sInstance;
    }

    public List<RecentMsg> getRecentMsgs(String userId) {
        String json = DatabaseManager.getValue(KEY + userId);
        List<RecentMsg> list = null;
        if (json != null) {
            try {
                list = DatabaseManager.gson().fromJson(json, new TypeToken<List<RecentMsg>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<RecentMsg>() : list;
    }

    public void saveRecentMsgs(List<RecentMsg> list, String userId) {
        DatabaseManager.putValue(KEY + userId, DatabaseManager.gson().toJson(list == null ? new ArrayList<RecentMsg>() : list));
    }

    public void clearChatHistory(String userId) {
        DatabaseManager.removeValue(KEY + userId);
    }
}
