/*
 * Keeps the rows of the tb_fts_msg table in step with the chat messages and answers keyword
 * queries from it. A lazily created singleton runs rebuildIfNeeded on one background thread. The
 * running flag and a key/value marker mean the full pass over the chat table repeats until one
 * pass has finished. index, remove and removeRoom keep the table current as messages change. Both
 * public searches run one LIKE query and turn each row into a TfsMsg that carries the span of the
 * match.
 */
package com.nordevan.pellaro.database.fts.index;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.fts.entity.Range;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search index of the chat messages (table tb_fts_msg): each searchable message (text, mix, calendar, rich)
 * with its room, sender and time. {@link #start()} fills it from the stored messages once; saving a message
 * indexes it at once. Searches match the keyword anywhere in the text, newest first.
 */
public class FtsIndexManager {

    private static final String TAG = "FtsIndexManager";
    /**
     * The index table's name, used by every statement here.
     */
    private static final String T = DatabaseManager.TABLE_FTS_MSG;
    /**
     * Key/value marker: "1" means a rebuild finished, and clearIndex removes it to force another
     * rebuild.
     */
    private static final String KEY_BUILT = "fts_index_built";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FtsIndexManager sInstance;
    /**
     * Set while a build thread runs so that a second start returns at once. It is reset in finally
     * even after a failure, which lets a later start try again.
     */
    private volatile boolean running;

    public static FtsIndexManager getInstance() {
        if (sInstance == null) {
            synchronized (FtsIndexManager.class) {
                if (sInstance == null) {
                    sInstance = new FtsIndexManager();
                }
            }
        }
        return sInstance;
    }

    /** Builds the index from the stored messages in the background, once per account database. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    rebuildIfNeeded();
                } catch (Exception e) {
                    // A failure is only logged; the marker stays unset, so the next start
                    // rebuilds.
                    LogUtils.log(TAG, "index build failed: " + e);
                } finally {
                    running = false;
                }
            }
        }, "fts-index").start();
    }

    private void rebuildIfNeeded() {
        if ("1".equals(DatabaseManager.getValue(KEY_BUILT))) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getDatabase();
        // Reads only the room kind, the room code and the message JSON, oldest first.
        Cursor c = db.query(DatabaseManager.TABLE_CHAT_MSG, new String[]{"is_group", "remote_code", "json"},
                null, null, null, null, "time ASC");
        try {
            while (c.moveToNext()) {
                ChatMsg msg;
                try {
                    // A row whose JSON Gson can't parse is skipped instead of ending the build.
                    msg = DatabaseManager.gson().fromJson(c.getString(2), ChatMsg.class);
                } catch (Exception e) {
                    continue;
                }
                // An is_group value of 1 means a group chat; any other value is indexed as
                // one-to-one.
                index(c.getInt(0) == 1, c.getString(1), msg);
            }
        } finally {
            c.close();
        }
        // The marker is written only after the cursor was read to the end and closed.
        DatabaseManager.putValue(KEY_BUILT, "1");
    }

    /** Drops the whole index (rebuilt by the next start). */
    public static void clearIndex() {
        try {
            // Deletes every index row and then drops the marker, so the next start rebuilds from
            // the chat table.
            DatabaseManager.getDatabase().delete(T, null, null);
            DatabaseManager.removeValue(KEY_BUILT);
        } catch (Exception e) {
            LogUtils.log(TAG, "clearIndex: " + e);
        }
    }

    /** Indexes one message if its type is searchable. */
    public void index(boolean isTroop, String remoteCode, ChatMsg msg) {
        // Only messages with an id and a type listed in TYPE_NEED_FILL_TFS_TABLE are indexed.
        if (msg == null || TextUtils.isEmpty(msg.getId())
                || !Arrays.asList(ChatMsg.TYPE_NEED_FILL_TFS_TABLE).contains(msg.getType())) {
            return;
        }
        String content = msg.getContent();
        // Falls back to the body's content when the message's own content is empty; if both are
        // empty, nothing is indexed.
        if (TextUtils.isEmpty(content) && msg.getBody() != null) {
            content = msg.getBody().getContent();
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String self = SessionConfig.getUserCode();
        // A message counts as received unless its sender code equals the logged-in user's code.
        // With no user code, every message counts as received.
        boolean receive = self == null || !self.equals(msg.getScode());
        ContentValues cv = new ContentValues();
        cv.put("msg_id", msg.getId());
        cv.put("is_group", isTroop ? 1 : 0);
        cv.put("remote_code", remoteCode);
        // The room name is the group name for groups and otherwise the peer's name. The peer is
        // the sender on a received message and the receiver on a sent one. Example: your own
        // message to B stores the receiver name, B.
        cv.put("show_name", isTroop ? msg.getGname() : (receive ? msg.getSname() : msg.getRname()));
        cv.put("scode", msg.getScode());
        cv.put("sname", msg.getSname());
        cv.put("content", content);
        cv.put("time", msg.getTime());
        // CONFLICT_REPLACE makes a clash on any unique constraint of the table replace the old row
        // instead of failing the insert.
        DatabaseManager.getDatabase().insertWithOnConflict(T, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String msgId) {
        // An empty id is ignored, and no delete runs.
        if (!TextUtils.isEmpty(msgId)) {
            DatabaseManager.getDatabase().delete(T, "msg_id = ?", new String[]{msgId});
        }
    }

    public void removeRoom(boolean isGroup, String remoteCode) {
        // A null room code is bound as "" because a selection argument can't be null.
        DatabaseManager.getDatabase().delete(T, "is_group = ? AND remote_code = ?",
                new String[]{isGroup ? "1" : "0", remoteCode == null ? "" : remoteCode});
    }

    /** Messages of all rooms whose text holds the keyword, newest first. */
    public List<TfsMsg> search(String keyword) {
        return search(null, null, keyword);
    }

    /** Messages of one room whose text holds the keyword, newest first. */
    public List<TfsMsg> searchRoom(boolean isGroup, String remoteCode, String keyword) {
        // Group rooms are matched as "1" and others as "0", the same values index writes to
        // is_group. A null remoteCode drops the room filter, so all rooms are searched.
        return search(isGroup ? "1" : "0", remoteCode, keyword);
    }

    private List<TfsMsg> search(String isGroup, String remoteCode, String keyword) {
        List<TfsMsg> list = new ArrayList<>();
        // An empty keyword returns an empty list without querying.
        if (TextUtils.isEmpty(keyword)) {
            return list;
        }
        // Escapes the backslash first and then % and _, so every character of the keyword matches
        // literally. Example: 50%_off becomes %50\%\_off%, with backslash declared as the ESCAPE
        // character.
        String like = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        String sel = "content LIKE ? ESCAPE '\\'";
        String[] args;
        // The room filter is added only when there is a room code; isGroup is then "1" or "0" from
        // searchRoom.
        if (remoteCode != null) {
            sel += " AND is_group = ? AND remote_code = ?";
            args = new String[]{like, isGroup, remoteCode};
        } else {
            args = new String[]{like};
        }
        // time DESC puts the newest first; SQLite's LIKE ignores case only for ASCII letters.
        Cursor c = DatabaseManager.getDatabase().query(T, null, sel, args, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                TfsMsg m = new TfsMsg();
                m.setMsgId(c.getString(c.getColumnIndex("msg_id")));
                m.setIsGroup(c.getInt(c.getColumnIndex("is_group")));
                m.setRemoteCode(c.getString(c.getColumnIndex("remote_code")));
                m.setShowName(c.getString(c.getColumnIndex("show_name")));
                m.setSenderCode(c.getString(c.getColumnIndex("scode")));
                m.setSenderName(c.getString(c.getColumnIndex("sname")));
                String content = c.getString(c.getColumnIndex("content"));
                m.setContent(content);
                m.setTime(c.getLong(c.getColumnIndex("time")));
                // The span is located again in Java on the first case-folded occurrence. Example:
                // content Hello World with keyword world gives Range(6, 11). When this lookup
                // finds nothing, the range stays null.
                int at = content == null ? -1 : content.toLowerCase().indexOf(keyword.toLowerCase());
                if (at >= 0) {
                    m.setRange(new Range(at, at + keyword.length()));
                }
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
