/*
 * Builds the list for the image browser from the message list held by ChatSettingsManager.
 * loadData keeps only image and short-video messages that have a body and have not expired, and it
 * drops burn-after-reading ones unless that is the message being opened. It then hands the list
 * and a start position to the DataCallback.
 */
package com.nordevan.pellaro.presenter.chat.gallery;

import android.text.TextUtils;

import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览的数据：当前聊天室已加载消息中的图片和小视频（阅后即焚的除外），以及打开的那条的位置.
 */
public class GalleryPresenter {

    private DataCallback callback;

    public interface DataCallback {
        void onDataLoaded(List<ChatMsg> datas, int startIndex);
    }

    public GalleryPresenter(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * @param msgId 打开的消息id
     * @param index 没有找到该消息时使用的位置
     */
    public void loadData(String msgId, int index) {
        List<ChatMsg> result = new ArrayList<>();
        int startIndex = -1;
        List<ChatMsg> msgList = ChatSettingsManager.getInstance().getMsgList();
        if (msgList != null) {
            for (ChatMsg chatMsg : msgList) {
                ChatMsg.Body body = chatMsg == null ? null : chatMsg.getBody();
                if (body == null) {
                    continue;
                }
                String type = body.getType();
                boolean media = ChatMsg.TYPE_IMG.equals(type) || ChatMsg.TYPE_MOV.equals(type);
                boolean isOpened = !TextUtils.isEmpty(msgId) && msgId.equals(chatMsg.getId());
                // Burn-after-reading media is only shown through its own detail page.
                if (!media || (body.getBurn() == ChatMsg.BURN_YES && !isOpened) || body.isMessageExpired()) {
                    continue;
                }
                if (isOpened) {
                    // The size before adding is the index the opened message gets in the filtered
                    // list, not its index in the full message list.
                    startIndex = result.size();
                }
                result.add(chatMsg);
            }
        }
        if (startIndex == -1) {
            // Clamps the fallback into the list: with 5 items, index 9 gives 4 and -2 gives 0;
            // with an empty list, min gives -1 and max lifts it to 0.
            startIndex = Math.max(0, Math.min(index, result.size() - 1));
        }
        if (callback != null) {
            callback.onDataLoaded(result, startIndex);
        }
    }
}
