package com.nordevan.pellaro.db;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent chats of the forward screen: the hub's one-to-one and group chats.
 */
public class ChatDbManager {

    private static ChatDbManager sInstance;

    public static synchronized ChatDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatDbManager();
        }
        return sInstance;
    }

    /** The one-to-one and group chats of the hub's chat list (table tb_recent_msg), as forward receivers. */
    public List<RecentMsg> getRecentMsgs(String userId) {
        List<RecentMsg> list = new ArrayList<>();
        for (com.nordevan.pellaro.database.dao.domain.RecentMsg chat : DatabaseManager.getBiz(GroupNameBiz.class).query(false)) {
            int type = chat.getChatroomType();
            if (type == com.nordevan.pellaro.database.dao.domain.RecentMsg.CHATROOM_TYPE_C2C
                    || type == com.nordevan.pellaro.database.dao.domain.RecentMsg.CHATROOM_TYPE_TROOP) {
                RecentMsg recent = new RecentMsg();
                recent.setSelfId(userId);
                recent.setRemoteId(chat.getChatroomId());
                recent.setSelfIdRemoteId(userId + chat.getChatroomId());
                recent.setGroupName(chat.getChatroomName());
                recent.setAvatar(chat.getAvatar());
                recent.setRecentMsgContent(chat.getContent());
                recent.setRecentMsgTimestamp(chat.getTime());
                recent.setTimestampUnit("ms");
                recent.setTroop(type == com.nordevan.pellaro.database.dao.domain.RecentMsg.CHATROOM_TYPE_TROOP);
                list.add(recent);
            }
        }
        return list;
    }

    /** The group lists the forward and pick-a-group screens fetch are not kept: the list above is the hub's. */
    public void saveRecentMsgs(List<RecentMsg> list, String userId) {
    }

    /** Every chat's messages are deleted; the hub's chat entries stay, empty (the invite entry is no chat). */
    public void clearChatHistory(String userId) {
        DatabaseManager.getBiz(ChatMsgBiz.class).deleteAll();
        GroupNameBiz chats = DatabaseManager.getBiz(GroupNameBiz.class);
        for (com.nordevan.pellaro.database.dao.domain.RecentMsg chat : chats.query(false)) {
            if (chat.getChatroomType() != com.nordevan.pellaro.database.dao.domain.RecentMsg.CHATROOM_TYPE_NEW_INVITE) {
                chats.clearChatHistory(
                        chat.getChatroomType() == com.nordevan.pellaro.database.dao.domain.RecentMsg.CHATROOM_TYPE_TROOP,
                        chat.getChatroomId());
            }
        }
    }
}
