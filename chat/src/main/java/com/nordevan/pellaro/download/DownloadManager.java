package com.nordevan.pellaro.download;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.archive.ArchiveDownloadEvent;
import com.ypy.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The favourites' file downloads in progress, keyed by message id (the files themselves come through the chat's
 * file downloader); a cancelled one ends with a failed ArchiveDownloadEvent.
 */
public class DownloadManager {

    private static DownloadManager instance;
    private final Map<String, ChatMsg> downloading = new ConcurrentHashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public Map<String, ChatMsg> getDownloadingMap() {
        return downloading;
    }

    public void cancel(ChatMsg chatMsg) {
        if (chatMsg == null || chatMsg.getId() == null) {
            return;
        }
        ChatMsg msg = downloading.remove(chatMsg.getId());
        if (msg != null) {
            com.nordevan.pellaro.filedownloader.DownloadManager.getInstance().cancel(msg.getContent());
        }
        EventBus.getDefault().post(new ArchiveDownloadEvent(chatMsg, 0));
    }
}
