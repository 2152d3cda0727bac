/*
 * Stores Invite rows through DatabaseManager and matches them by request_id for state changes and
 * deletes. saveAll first deletes any row with the same request id and then inserts the invite, so
 * a re-sent invite replaces its older row. An invite without a request id is inserted with no
 * delete. nz binds null ids as empty strings, because Android's SQLite bindings reject null
 * selection arguments.
 */
package com.nordevan.pellaro.database.dao.impl;

import android.content.ContentValues;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Invite;

import java.util.List;

/**
 * Friend / team / group invitations (tb_invite).
 */
public class InviteDao {

    public void save(Invite invite) {
        DatabaseManager.insertOrReplace(invite);
    }

    /** Keeps the invites; one with the same request id is replaced. */
    public synchronized void saveAll(List<Invite> invites) {
        if (invites == null) {
            return;
        }
        for (Invite invite : invites) {
            if (invite.getRequest_id() != null) {
                DatabaseManager.delete(Invite.class, "request_id = ?", new String[]{invite.getRequest_id()});
            }
            DatabaseManager.insertOrReplace(invite);
        }
    }

    /** Newest first. */
    public List<Invite> queryAll() {
        return DatabaseManager.query(Invite.class, null, null, "time DESC", null);
    }

    public void updateState(String requestId, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        DatabaseManager.update(Invite.class, cv, "request_id = ?", new String[]{nz(requestId)});
    }

    public void updateStatus(String requestId, int state) {
        updateState(requestId, state);
    }

    /** The invites of this user into this department are accepted. */
    public void updateByCodeAndDept(String inviteeCode, String deptId) {
        ContentValues cv = new ContentValues();
        // Updates every row that matches both the invitee and the department, not a single
        // request.
        cv.put("state", 1);
        DatabaseManager.update(Invite.class, cv, "invitee_code = ? AND dept_id = ?", new String[]{nz(inviteeCode), nz(deptId)});
    }

    public void delete(String requestId) {
        DatabaseManager.delete(Invite.class, "request_id = ?", new String[]{nz(requestId)});
    }

    public void deleteAll() {
        DatabaseManager.deleteAll(Invite.class);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
