package com.nordevan.pellaro.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the open chat: its messages as shown (shared by the chat screen and its gallery), the
 * chat's burn-after-reading mode (stored per chat), and content shared into the app from others.
 */
public class ChatSettingsManager {

    private static final ChatSettingsManager INSTANCE = new ChatSettingsManager();
    private static final String PREFS = "chat_settings";

    /** Content another app shared into this one (action, MIME type, text, files). */
    public static class ShareData {
        private final String action;
        private final String type;
        private final String content;
        private final List<String> filePaths;

        public ShareData(String action, String type, String content, List<String> filePaths) {
            this.action = action;
            this.type = type;
            this.content = content;
            this.filePaths = filePaths == null ? new ArrayList<String>() : filePaths;
        }

        public String getAction() {
            return action;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public List<String> getFilePaths() {
            return filePaths;
        }
    }

    private final List<ChatMsg> msgList = new ArrayList<>();
    /** How many messages addMsg has listed so far: a history page read before the last of them lacks it. */
    private int added;
    private String chatId;
    private ShareData shareData;

    public static ChatSettingsManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return VanishApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Opens the settings of a chat. */
    public synchronized void load(String chatId) {
        if (chatId == null || !chatId.equals(this.chatId)) {
            msgList.clear();
        }
        this.chatId = chatId;
    }

    public synchronized void saveBurnMode(int mode) {
        if (chatId != null) {
            sp().edit().putInt("burn_" + chatId, mode).apply();
        }
    }

    // ------------------------------------------------------------ messages of the open chat

    public synchronized List<ChatMsg> getMsgList() {
        return msgList;
    }

    public synchronized List<ChatMsg> getChatMsgList() {
        return msgList;
    }

    public synchronized void setMsgList(List<ChatMsg> list) {
        if (list == msgList) {
            return;
        }
        msgList.clear();
        if (list != null) {
            msgList.addAll(list);
        }
    }

    public void setChatMsgList(List<ChatMsg> list) {
        setMsgList(list);
    }

    /**
     * Appends a message and returns its index; -1 when the list is unchanged (null, or a message
     * with the same id is already there).
     */
    public synchronized int addMsg(ChatMsg msg) {
        if (msg == null) {
            return -1;
        }
        if (msg.getId() != null) {
            for (ChatMsg m : msgList) {
                if (msg.getId().equals(m.getId())) {
                    return -1;
                }
            }
        }
        msgList.add(msg);
        added++;
        return msgList.size() - 1;
    }

    public synchronized int getAddedCount() {
        return added;
    }

    /** refresh: an older page, put in front of the listed messages; else a later page, put after them. */
    public synchronized void addMsgList(List<ChatMsg> list, boolean refresh) {
        if (list != null) {
            msgList.addAll(refresh ? 0 : msgList.size(), list);
        }
    }

    public synchronized void removeMsg(int index) {
        if (index >= 0 && index < msgList.size()) {
            msgList.remove(index);
        }
    }

    public synchronized void replaceMsg(int index, ChatMsg msg) {
        if (index >= 0 && index < msgList.size() && msg != null) {
            msgList.set(index, msg);
        }
    }

    public synchronized void clear() {
        msgList.clear();
    }

    /** Forgets the open chat (the stored modes stay). */
    public synchronized void reset() {
        msgList.clear();
        chatId = null;
    }

    // ------------------------------------------------------------ shared content

    public synchronized ShareData getShareData() {
        return shareData;
    }

    public synchronized void setShareData(ShareData data) {
        shareData = data;
    }
}
