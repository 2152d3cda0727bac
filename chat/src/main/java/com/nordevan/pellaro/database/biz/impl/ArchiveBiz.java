/*
 * Reads archived chat messages by querying tb_archive directly and decoding its json_content
 * column into ChatMsg. Saving and deleting go through the ArchiveChatMsg mapping in
 * DatabaseManager. A row whose JSON is empty or cannot be parsed counts as absent.
 */
package com.nordevan.pellaro.database.biz.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.ArchiveChatMsg;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites (archived messages, tb_archive): each keeps the message as JSON in json_content.
 */
public class ArchiveBiz {

    /**
     * Table name for the raw cursor queries only; save and delete name the ArchiveChatMsg class
     * instead.
     */
    private static final String T = "tb_archive";

    /** The archived message with this id, or null. */
    public ChatMsg getChatMsg(String archiveId) {
        if (TextUtils.isEmpty(archiveId)) {
            return null;
        }
        Cursor c = DatabaseManager.getDatabase().query(T, new String[]{"json_content"}, "id = ?", new String[]{archiveId},
                null, null, null);
        try {
            // Only the first matching row is read, and no row or bad JSON gives null.
            return c.moveToFirst() ? parse(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    /** All archived messages, newest first. */
    public List<ChatMsg> getAll() {
        List<ChatMsg> list = new ArrayList<>();
        // Newest first by the time column, e.g. rows at times 5 and 9 come back as 9, then 5.
        Cursor c = DatabaseManager.getDatabase().query(T, new String[]{"json_content"}, null, null, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                ChatMsg m = parse(c.getString(0));
                // Rows with empty or broken JSON are dropped, so the list can be shorter than the
                // table.
                if (m != null) {
                    list.add(m);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void save(ArchiveChatMsg archive) {
        DatabaseManager.insertOrReplace(archive);
    }

    public void delete(String archiveId) {
        // A null id becomes the empty string because Android rejects null selection arguments; it
        // then matches nothing.
        DatabaseManager.delete(ArchiveChatMsg.class, "id = ?", new String[]{archiveId == null ? "" : archiveId});
    }

    private static ChatMsg parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure is swallowed and reported as null.
            return DatabaseManager.gson().fromJson(json, ChatMsg.class);
        } catch (Exception e) {
            return null;
        }
    }
}
