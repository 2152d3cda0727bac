package com.nordevan.pellaro.database.biz.impl;

import android.content.ContentValues;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list (table tb_recent_msg): one entry per chat room with its last message, unread count,
 * draft and pin state, plus the "new invite" summary entry.
 */
public class GroupNameBiz {

    private static final String ID = "chatroom_id = ?";

    public RecentMsg getRecentMsg(String chatroomId) {
        if (TextUtils.isEmpty(chatroomId)) {
            return null;
        }
        return DatabaseManager.queryById(RecentMsg.class, chatroomId);
    }

    public void saveRecentMsg(RecentMsg recentMsg) {
        if (recentMsg != null && !TextUtils.isEmpty(recentMsg.getChatroomId())) {
            DatabaseManager.insertOrReplace(recentMsg);
        }
    }

    /** All entries; pinned first when sortByTop, then newest first. */
    public List<RecentMsg> query(boolean sortByTop) {
        return DatabaseManager.query(RecentMsg.class, null, null, sortByTop ? "set_top DESC, time DESC" : "time DESC", null);
    }

    public List<RecentMsgPojo> queryRecentMsgList(boolean sortByTop) {
        List<RecentMsgPojo> list = new ArrayList<>();
        for (RecentMsg m : query(sortByTop)) {
            list.add(new RecentMsgPojo(m));
        }
        return list;
    }

    /** The room's messages are all read. */
    public void clearUnread(String chatroomId) {
        ContentValues cv = new ContentValues();
        cv.put("un_read_msg_count", 0);
        cv.put("red_msg_count", 0);
        cv.put("mention_state", 0);
        DatabaseManager.update(RecentMsg.class, cv, ID, new String[]{chatroomId == null ? "" : chatroomId});
    }

    /** The room's history was cleared: its entry stays, empty. */
    public void clearChatHistory(boolean isGroup, String chatroomId) {
        ContentValues cv = new ContentValues();
        cv.put("content", "");
        cv.put("un_read_msg_count", 0);
        cv.put("red_msg_count", 0);
        cv.put("mention_state", 0);
        cv.put("chatroom_msg_id", "");
        DatabaseManager.update(RecentMsg.class, cv, ID, new String[]{chatroomId == null ? "" : chatroomId});
    }

    /** Removes the room's entry from the conversation list. */
    public void deleteGroupName(boolean isTroop, String chatroomId) {
        removeByKey(chatroomId);
    }

    public void removeByKey(String chatroomId) {
        DatabaseManager.delete(RecentMsg.class, ID, new String[]{chatroomId == null ? "" : chatroomId});
    }

    /** A group was renamed: its entry shows the new name. */
    public void updateGroupName(String groupId, String groupName) {
        ContentValues cv = new ContentValues();
        cv.put("chatroom_name", groupName);
        DatabaseManager.update(RecentMsg.class, cv, ID, new String[]{groupId == null ? "" : groupId});
    }

    /** Points the room's entry at its newest stored message (after a draft was saved or a message removed). */
    public void updateByCode(String chatroomId) {
        RecentMsg recent = getRecentMsg(chatroomId);
        if (recent == null) {
            return;
        }
        boolean isTroop = recent.getChatroomType() == RecentMsg.CHATROOM_TYPE_TROOP;
        com.nordevan.pellaro.database.dao.domain.ChatMsg last =
                DatabaseManager.getBiz(ChatMsgBiz.class).queryChatMsg(isTroop, chatroomId);
        if (last != null && last.getTime() > recent.getTime()) {
            ChatMsgBiz.updateRecent(isTroop, chatroomId, last, false, recent.getMsgSendState());
        }
    }

    /** The "new invite" summary entry shows this invite (its unread count up by one when addUnread). */
    public void saveInvite(Invite invite, boolean addUnread) {
        if (invite == null) {
            return;
        }
        RecentMsg recent = getRecentMsg(RecentMsg.CHATROOM_ID_NEW_INVITE);
        if (recent == null) {
            recent = new RecentMsg();
            recent.setChatroomId(RecentMsg.CHATROOM_ID_NEW_INVITE);
        }
        recent.setChatroomType(RecentMsg.CHATROOM_TYPE_NEW_INVITE);
        recent.setChatroomName(invite.getInviteeName());
        recent.setContent(TextUtils.isEmpty(invite.getInviteReason()) ? invite.getInviteeName() : invite.getInviteReason());
        recent.setTime(invite.getTime());
        recent.setMsgId(invite.getRequest_id());
        recent.setAvatar(invite.getAvatar());
        if (addUnread) {
            recent.setUnReadMsgCount(recent.getUnReadMsgCount() + 1);
        }
        DatabaseManager.insertOrReplace(recent);
    }

    /** Clears the "new invite" summary entry. */
    public void clear() {
        removeByKey(RecentMsg.CHATROOM_ID_NEW_INVITE);
    }

    public void deleteAll() {
        DatabaseManager.deleteAll(RecentMsg.class);
    }
}
