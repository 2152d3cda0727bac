/*
 * Keeps the sent friend requests as one JSON array under the key apply_friends, and each call
 * reads and rewrites the whole array. Every public method is static synchronized on the class, so
 * the read-modify-write cycles of insert, update and delete never interleave. A missing or
 * unparseable value reads as an empty list. Entries are matched by user code, and a null code
 * matches none.
 */
package com.nordevan.pellaro.db;

import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.model.ApplyFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests this user sent (one record per requested user), kept as a JSON list in the account
 * database's key/value records.
 */
public class ApplyFriendDao {

    private static final String KEY = "apply_friends";

    public static synchronized List<ApplyFriend> queryAll() {
        String json = DatabaseManager.getValue(KEY);
        List<ApplyFriend> list = null;
        if (json != null) {
            try {
                list = DatabaseManager.gson().fromJson(json, new TypeToken<List<ApplyFriend>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        // Always returns a modifiable list, so the mutators can edit it and save it back.
        return list == null ? new ArrayList<ApplyFriend>() : list;
    }

    private static void saveAll(List<ApplyFriend> list) {
        DatabaseManager.putValue(KEY, DatabaseManager.gson().toJson(list));
    }

    public static synchronized boolean exists(String userCode) {
        return find(queryAll(), userCode) != null;
    }

    private static ApplyFriend find(List<ApplyFriend> list, String userCode) {
        for (ApplyFriend a : list) {
            // Only the first entry with the code is returned.
            if (userCode != null && userCode.equals(a.getUserCode())) {
                return a;
            }
        }
        return null;
    }

    public static synchronized void insert(ApplyFriend applyFriend) {
        if (applyFriend == null) {
            return;
        }
        List<ApplyFriend> list = queryAll();
        ApplyFriend old = find(list, applyFriend.getUserCode());
        // Replacing means the entry for an existing user moves to the end of the list.
        if (old != null) {
            list.remove(old);
        }
        // A timestamp of zero counts as unset and is stamped with the current time in ms.
        if (applyFriend.getTimestamp() == 0) {
            applyFriend.setTimestamp(System.currentTimeMillis());
        }
        list.add(applyFriend);
        saveAll(list);
    }

    public static synchronized void update(String userCode, String username, String headUrl, String applyReason,
                                           int isAcceptedInteger) {
        List<ApplyFriend> list = queryAll();
        ApplyFriend a = find(list, userCode);
        // An unknown user is ignored, so update never creates an entry.
        if (a == null) {
            return;
        }
        a.setUsername(username);
        a.setHeadUrl(headUrl);
        a.setApplyReason(applyReason);
        a.setIsAcceptedInteger(isAcceptedInteger);
        // The timestamp is refreshed on every update, even when the given fields are unchanged.
        a.setTimestamp(System.currentTimeMillis());
        saveAll(list);
    }

    public static synchronized void delete(String userCode) {
        List<ApplyFriend> list = queryAll();
        ApplyFriend a = find(list, userCode);
        // The list is written back only when an entry was actually removed.
        if (a != null) {
            list.remove(a);
            saveAll(list);
        }
    }
}
