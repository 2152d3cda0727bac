package com.nordevan.pellaro.database.dao.impl;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;

import java.util.List;

/**
 * Members of the groups (tb_group_user_relate: one row per group and user, with the admin level).
 */
public class GroupUserRelateDao {

    private static final String ROW = "group_id = ? AND code = ?";

    public List<GroupUserRelate> queryByRemoteCode(String groupId) {
        return DatabaseManager.query(GroupUserRelate.class, "group_id = ?", new String[]{nz(groupId)}, "admin_level DESC, _id ASC", null);
    }

    public GroupUserRelate query(String groupId, String userCode) {
        return DatabaseManager.queryFirst(GroupUserRelate.class, ROW, new String[]{nz(groupId), nz(userCode)}, null);
    }

    /** Stores the member row of this group (replacing the old row of the same user). */
    public void updateRelate(String groupId, GroupUserRelate relate) {
        if (relate == null) {
            return;
        }
        relate.setGroupId(groupId);
        DatabaseManager.delete(GroupUserRelate.class, ROW, new String[]{nz(groupId), nz(relate.getCode())});
        relate.set_id(0);
        DatabaseManager.insertOrReplace(relate);
    }

    /** Replaces the group's members by this list. */
    public void saveRelates(String groupId, List<GroupUserRelate> relates) {
        // one transaction: a reader or a second save of the same group meanwhile never finds it without its members
        DatabaseManager.getDatabase().beginTransaction();
        try {
            DatabaseManager.delete(GroupUserRelate.class, "group_id = ?", new String[]{nz(groupId)});
            if (relates != null) {
                for (GroupUserRelate r : relates) {
                    r.setGroupId(groupId);
                    r.set_id(0);
                    DatabaseManager.insertOrReplace(r);
                }
            }
            DatabaseManager.getDatabase().setTransactionSuccessful();
        } finally {
            DatabaseManager.getDatabase().endTransaction();
        }
    }

    public void deleteRelate(String groupId, String userCode) {
        DatabaseManager.delete(GroupUserRelate.class, ROW, new String[]{nz(groupId), nz(userCode)});
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
