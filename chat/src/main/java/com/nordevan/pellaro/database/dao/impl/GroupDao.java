/*
 * Reads and writes stored Group rows through DatabaseManager, keyed by group id. findByCode
 * returns null for an empty id without running a query, and insertOrReplace skips a group that is
 * null or has no id. queryByGroupId and queryAllGroups only delegate to findByCode and queryAll.
 */
package com.nordevan.pellaro.database.dao.impl;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Group;

import java.util.List;

/**
 * The groups the account belongs to (tb_group; every field kept through its json_content).
 */
public class GroupDao {

    public Group findByCode(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return DatabaseManager.queryById(Group.class, groupId);
    }

    public Group queryByGroupId(String groupId) {
        return findByCode(groupId);
    }

    public List<Group> queryAll() {
        // Unfiltered query ordered by group_name ascending.
        return DatabaseManager.query(Group.class, null, null, "group_name ASC", null);
    }

    public List<Group> queryAllGroups() {
        return queryAll();
    }

    public void insertOrReplace(Group group) {
        if (group != null && !TextUtils.isEmpty(group.getGroupId())) {
            DatabaseManager.insertOrReplace(group);
        }
    }

    /** Replaces the stored groups by this list. */
    public void replaceAll(List<Group> groups) {
        // Deleting first means any group missing from the new list is gone afterwards, not left
        // over from before.
        DatabaseManager.deleteAll(Group.class);
        DatabaseManager.insertOrReplaceAll(groups);
    }

    public void delete(String groupId) {
        DatabaseManager.deleteById(Group.class, groupId);
    }
}
