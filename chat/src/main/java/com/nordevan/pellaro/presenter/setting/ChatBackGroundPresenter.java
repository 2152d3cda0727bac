package com.nordevan.pellaro.presenter.setting;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

/**
 * Chat backgrounds kept in tb_chat_bg: one row per chat (code, code_type 1 group / 2 person) and
 * the row of code "all" used by every chat without its own. bg_type 0 = system background
 * bg_index, 1 = own picture bg_path.
 */
public class ChatBackGroundPresenter {

    private static final String TAG = "ChatBackGroundPresenter";
    public static final String CODE_ALL = "all";

    /** Results; override what is needed. */
    public abstract static class ChatBackGroundLoadListener {
        /** The chat's background (its own, else the common one with the chat's code), or null. */
        public void onLoaded(ChatBackGround bg) {
        }

        public void onFailed() {
        }

        /** The background was applied to all chats. */
        public void onApplied(ChatBackGround bg) {
        }

        public void onBackgroundLoaded(ChatBackGround bg) {
        }

        public void onLoadFailed() {
        }

        /** The background was stored for its chat (or for all, code "all"). */
        public void onBackgroundSaved(ChatBackGround bg) {
        }
    }

    private ChatBackGroundLoadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ChatBackGroundPresenter(ChatBackGroundLoadListener listener) {
        this.listener = listener;
    }

    private static ChatBackGround query(String code) {
        List<ChatBackGround> list = DatabaseManager.query(ChatBackGround.class, "code = ?", new String[]{code},
                "_id DESC", "1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The background of this chat, from a background thread; the answer comes on the main thread. */
    public void loadChatBackGround(final String code, final int codeType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatBackGround bg = null;
                boolean ok = true;
                try {
                    bg = getChatBackGround(code, codeType);
                } catch (Exception e) {
                    LogUtils.log(TAG, "loadChatBackGround " + e);
                    ok = false;
                }
                final ChatBackGround result = bg;
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onLoaded(result);
                            listener.onBackgroundLoaded(result);
                        } else {
                            listener.onFailed();
                            listener.onLoadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /** This chat's own row, else a copy of the common row carrying the chat's code, else null. */
    public static ChatBackGround getChatBackGround(String code, int codeType) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        ChatBackGround own = query(code);
        if (own != null || CODE_ALL.equals(code)) {
            return own;
        }
        ChatBackGround all = query(CODE_ALL);
        if (all == null) {
            return null;
        }
        ChatBackGround copy = new ChatBackGround();
        copy.setCode(code);
        copy.setCode_type(codeType);
        copy.setBg_type(all.getBg_type());
        copy.setBg_index(all.getBg_index());
        copy.setBg_path(all.getBg_path());
        return copy;
    }

    private static void save(ChatBackGround bg) {
        DatabaseManager.delete(ChatBackGround.class, "code = ?", new String[]{bg.getCode()});
        bg.set_id(0);
        DatabaseManager.insertOrReplace(bg);
    }

    /** Stores the background for its chat (code "all": for every chat without its own). */
    public void useBackground(final ChatBackGround bg) {
        if (bg == null || TextUtils.isEmpty(bg.getCode())) {
            if (listener != null) {
                listener.onLoadFailed();
                listener.onFailed();
            }
            return;
        }
        try {
            save(bg);
        } catch (Exception e) {
            LogUtils.log(TAG, "useBackground " + e);
            if (listener != null) {
                listener.onLoadFailed();
                listener.onFailed();
            }
            return;
        }
        if (listener != null) {
            listener.onBackgroundSaved(bg);
        }
    }

    /**
     * Makes this chat's background the common one and drops the other chats' own rows, so every
     * chat shows it.
     */
    public void applyToAllChats(String code, int codeType) {
        try {
            ChatBackGround bg = getChatBackGround(code, codeType);
            ChatBackGround all = new ChatBackGround();
            all.setCode(CODE_ALL);
            all.setCode_type(0);
            if (bg != null) {
                all.setBg_type(bg.getBg_type());
                all.setBg_index(bg.getBg_index());
                all.setBg_path(bg.getBg_path());
            }
            DatabaseManager.deleteAll(ChatBackGround.class);
            DatabaseManager.insertOrReplace(all);
            if (listener != null) {
                listener.onApplied(all);
            }
        } catch (Exception e) {
            LogUtils.log(TAG, "applyToAllChats " + e);
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    public void release() {
        listener = null;
    }
}
