package com.nordevan.pellaro.database.biz.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.MsgRecord;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.database.fts.index.FtsIndexManager;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat messages of every room (table tb_chat_msg, the message kept as JSON with its room, time and type), and
 * the conversation entry (tb_recent_msg) each saved message updates.
 */
public class ChatMsgBiz {

    private static final String TAG = "ChatMsgBiz";
    private static final String T = DatabaseManager.TABLE_CHAT_MSG;
    private static final String ROOM = "is_group = ? AND remote_code = ?";

    protected static String[] room(boolean isTroop, String remoteCode) {
        return new String[]{isTroop ? "1" : "0", remoteCode == null ? "" : remoteCode};
    }

    protected static SQLiteDatabase db() {
        return DatabaseManager.getDatabase();
    }

    static String selfCode() {
        String code = SessionConfig.getUserCode();
        return code == null ? "" : code;
    }

    private static ContentValues values(boolean isTroop, String remoteCode, ChatMsg msg) {
        ContentValues cv = new ContentValues();
        cv.put("msg_id", msg.getId());
        cv.put("is_group", isTroop ? 1 : 0);
        cv.put("remote_code", remoteCode == null ? "" : remoteCode);
        cv.put("time", msg.getTime());
        cv.put("type", msg.getType());
        cv.put("scode", msg.getScode());
        cv.put("unread", msg.isUnRead() ? 1 : 0);
        cv.put("json", DatabaseManager.gson().toJson(msg));
        return cv;
    }

    private static ChatMsg read(Cursor c) {
        try {
            return DatabaseManager.gson().fromJson(c.getString(c.getColumnIndex("json")), ChatMsg.class);
        } catch (Exception e) {
            LogUtils.log(TAG, "unreadable message: " + e);
            return null;
        }
    }

    private static List<ChatMsg> readAll(Cursor c) {
        List<ChatMsg> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                ChatMsg m = read(c);
                if (m != null) {
                    list.add(m);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ writing

    /** Saves a message (a message with the same id in the room is replaced) and updates the room's entry. */
    public void saveMsg(boolean isTroop, String remoteCode, ChatMsg msg) {
        saveMsg(isTroop, remoteCode, msg, true, !selfCode().equals(msg.getScode()));
    }

    /**
     * Saves a message in its room; with updateRecent the room's conversation entry shows it unless it shows a newer
     * one, its unread count going up by one when addUnread.
     */
    public void saveMsg(boolean isTroop, String remoteCode, ChatMsg msg, boolean updateRecent, boolean addUnread) {
        if (msg == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            writeRow(isTroop, remoteCode, msg);
            if (!ChatMsg.isInSaveMsgRecordTableBlacklistType(msg.getType()) && !TextUtils.isEmpty(msg.getId())) {
                DatabaseManager.insertOrReplace(new MsgRecord(msg.getId() + "_" + msg.getTime(), msg.getTime(), msg.getId()));
            }
            if (updateRecent) {
                RecentMsg recent = DatabaseManager.queryById(RecentMsg.class, remoteCode);
                boolean addOne = addUnread || msg.isUnReadCountForcedAddOne();
                if (recent == null || TextUtils.equals(recent.getMsgId(), msg.getId())
                        || msg.getTime() >= shownTime(isTroop, remoteCode, recent)) {
                    updateRecent(recent, isTroop, remoteCode, msg, addOne, msg.getSendState());
                } else {
                    // an older message (pulled after newer ones came) is counted; the entry keeps showing the newest
                    countUnread(recent, isTroop, msg, addOne);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        FtsIndexManager.getInstance().index(isTroop, remoteCode, msg);
    }

    private void writeRow(boolean isTroop, String remoteCode, ChatMsg msg) {
        ContentValues cv = values(isTroop, remoteCode, msg);
        int n = 0;
        if (!TextUtils.isEmpty(msg.getId())) {
            String[] a = room(isTroop, remoteCode);
            n = db().update(T, cv, ROOM + " AND msg_id = ?", new String[]{a[0], a[1], msg.getId()});
        }
        if (n == 0) {
            db().insert(T, null, cv);
        }
    }

    /** Saves a tip (system line) in a room without counting it unread. */
    public void insertTipMessage(boolean isTroop, String remoteCode, ChatMsg msg) {
        if (msg == null) {
            return;
        }
        if (TextUtils.isEmpty(ChatMsg.isTroopMsg(msg) ? msg.getGcode() : msg.getRcode())) {
            if (isTroop) {
                msg.setGcode(remoteCode);
            } else {
                msg.setRcode(remoteCode);
            }
        }
        saveMsg(isTroop, remoteCode, msg, true, false);
    }

    /** Rewrites a stored message (download state, burn state…); the room's entry is left as it is. */
    public void updateChatMsg(boolean isTroop, String remoteCode, ChatMsg msg) {
        if (msg == null || TextUtils.isEmpty(msg.getId())) {
            return;
        }
        String[] a = room(isTroop, remoteCode);
        db().update(T, values(isTroop, remoteCode, msg), ROOM + " AND msg_id = ?", new String[]{a[0], a[1], msg.getId()});
    }

    /**
     * Rewrites a stored message and, when the room's entry shows it, an older one (a resent message) or one no longer
     * stored (a burnt message's room), points the entry at it (send state given, unread +1 when asked); an entry
     * showing a newer message keeps it (an older message withdrawn).
     */
    public void updateChatMsg(boolean isTroop, String remoteCode, ChatMsg msg, boolean addUnread, int sendState) {
        if (msg == null) {
            return;
        }
        updateChatMsg(isTroop, remoteCode, msg);
        RecentMsg recent = DatabaseManager.queryById(RecentMsg.class, remoteCode);
        if (recent != null && (TextUtils.equals(recent.getMsgId(), msg.getId())
                || msg.getTime() > shownTime(isTroop, remoteCode, recent)
                || !isExist(isTroop, remoteCode, recent.getMsgId()))) {
            updateRecent(recent, isTroop, remoteCode, msg, addUnread, sendState);
        }
    }

    /**
     * The time of the message the entry shows (0: not stored in the room); the entry's own time moves when its room is
     * left.
     */
    private long shownTime(boolean isTroop, String remoteCode, RecentMsg recent) {
        String[] a = room(isTroop, remoteCode);
        return DatabaseUtils.longForQuery(db(), "SELECT IFNULL(MAX(time), 0) FROM " + T + " WHERE " + ROOM + " AND msg_id = ?",
                new String[]{a[0], a[1], recent.getMsgId() == null ? "" : recent.getMsgId()});
    }

    /** The room's conversation entry shows this message. */
    static void updateRecent(boolean isTroop, String remoteCode, ChatMsg msg, boolean addUnread, int sendState) {
        updateRecent(DatabaseManager.queryById(RecentMsg.class, remoteCode), isTroop, remoteCode, msg, addUnread, sendState);
    }

    /** The room's conversation entry, as read (null: none yet), shows this message. */
    private static void updateRecent(RecentMsg recent, boolean isTroop, String remoteCode, ChatMsg msg, boolean addUnread,
            int sendState) {
        if (TextUtils.isEmpty(remoteCode)) {
            return;
        }
        if (recent == null) {
            recent = new RecentMsg();
            recent.setChatroomId(remoteCode);
        }
        boolean receive = !selfCode().equals(msg.getScode());
        int type;
        if (isTroop) {
            type = RecentMsg.CHATROOM_TYPE_TROOP;
        } else if (ChatMsg.SEND_CODE_SYS.equals(remoteCode)) {
            type = RecentMsg.CHATROOM_TYPE_MSG_CENTER;
        } else {
            type = RecentMsg.CHATROOM_TYPE_C2C;
        }
        recent.setChatroomType(type);
        String name = isTroop ? msg.getGname() : (receive ? msg.getSname() : msg.getRname());
        if (!TextUtils.isEmpty(name)) {
            recent.setChatroomName(name);
        }
        String content = msg.getContent();
        try {
            content = RecentMsg.buildContent(msg, ChatMsg.isBurnMessage(msg) ? 1 : 0, receive, msg.getType(), content, null);
        } catch (Exception e) {
            LogUtils.log(TAG, "preview: " + e);
        }
        recent.setContent(content);
        recent.setTime(msg.getTime());
        recent.setMsgId(msg.getId());
        recent.setMsgSendState(sendState);
        countUnread(recent, isTroop, msg, addUnread);
    }

    /** Stores the entry, its unread count up by one (and a mention marked) when addUnread. */
    private static void countUnread(RecentMsg recent, boolean isTroop, ChatMsg msg, boolean addUnread) {
        if (addUnread) {
            recent.setUnReadMsgCount(recent.getUnReadMsgCount() + 1);
        }
        if (addUnread && isTroop && ChatMsg.isBeAt(selfCode(), msg)) {
            // a new group message that mentions this user (or all)
            recent.setBigMentionState(1);
        }
        DatabaseManager.insertOrReplace(recent);
    }

    // ------------------------------------------------------------------ reading

    /** True when the room holds a message with this id. */
    public boolean isExist(boolean isTroop, String remoteCode, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return false;
        }
        String[] a = room(isTroop, remoteCode);
        return DatabaseManager.count(T, ROOM + " AND msg_id = ?", new String[]{a[0], a[1], msgId}) > 0;
    }

    /** The room's newest message, or null. */
    public ChatMsg queryChatMsg(boolean isTroop, String remoteCode) {
        List<ChatMsg> list = readAll(db().query(T, null, ROOM, room(isTroop, remoteCode), null, null, "time DESC, _id DESC", "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest `limit` messages of the room before beforeTime (<= 0: no bound), oldest first. */
    public List<ChatMsg> queryHistory(boolean isTroop, String remoteCode, long beforeTime, int limit) {
        String[] a = room(isTroop, remoteCode);
        Cursor c;
        if (beforeTime > 0) {
            c = db().query(T, null, ROOM + " AND time < ?", new String[]{a[0], a[1], String.valueOf(beforeTime)},
                    null, null, "time DESC, _id DESC", String.valueOf(limit));
        } else {
            c = db().query(T, null, ROOM, a, null, null, "time DESC, _id DESC", String.valueOf(limit));
        }
        List<ChatMsg> list = readAll(c);
        Collections.reverse(list);
        return list;
    }

    /** The oldest `limit` messages of the room from fromTime on, oldest first. */
    public List<ChatMsg> queryHistoryFrom(boolean isTroop, String remoteCode, long fromTime, int limit) {
        String[] a = room(isTroop, remoteCode);
        return readAll(db().query(T, null, ROOM + " AND time >= ?", new String[]{a[0], a[1], String.valueOf(fromTime)},
                null, null, "time ASC, _id ASC", String.valueOf(limit)));
    }

    /** All messages of the room, oldest first. */
    public List<ChatMsg> queryAll(boolean isTroop, String remoteCode) {
        return readAll(db().query(T, null, ROOM, room(isTroop, remoteCode), null, null, "time ASC, _id ASC", null));
    }

    public ChatMsg queryById(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        List<ChatMsg> list = readAll(db().query(T, null, "msg_id = ?", new String[]{msgId}, null, null, null, "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    public int getCount(boolean isTroop, String remoteCode) {
        return (int) DatabaseManager.count(T, ROOM, room(isTroop, remoteCode));
    }

    // ------------------------------------------------------------------ deleting

    public void deleteChatMsg(boolean isTroop, String remoteCode, String msgId) {
        String[] a = room(isTroop, remoteCode);
        db().delete(T, ROOM + " AND msg_id = ?", new String[]{a[0], a[1], msgId == null ? "" : msgId});
        FtsIndexManager.getInstance().remove(msgId);
        RecentMsg recent = DatabaseManager.queryById(RecentMsg.class, remoteCode);
        if (recent != null && !TextUtils.isEmpty(msgId) && msgId.equals(recent.getMsgId())) {
            // the entry showed the deleted message: it shows the room's newest one left, or nothing
            ChatMsg last = queryChatMsg(isTroop, remoteCode);
            if (last != null) {
                updateRecent(recent, isTroop, remoteCode, last, false, last.getSendState());
            } else {
                DatabaseManager.getBiz(GroupNameBiz.class).clearChatHistory(isTroop, remoteCode);
            }
        }
    }

    /** Deletes the message with this id, whatever its room. */
    public void delete(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        db().delete(T, "msg_id = ?", new String[]{msgId});
        FtsIndexManager.getInstance().remove(msgId);
    }

    /** Deletes all messages of a room (isGroup: a group chat). */
    public void deleteChatHistory(boolean isGroup, String remoteCode) {
        db().delete(T, ROOM, room(isGroup, remoteCode));
        FtsIndexManager.getInstance().removeRoom(isGroup, remoteCode);
    }

    /** Deletes every message of every room. */
    public void deleteAll() {
        db().delete(T, null, null);
        FtsIndexManager.clearIndex();
    }
}
