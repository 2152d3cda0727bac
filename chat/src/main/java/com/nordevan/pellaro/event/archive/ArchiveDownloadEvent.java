/*
 * Pairs a favourite's message with a download result; DownloadManager.cancel(ChatMsg) posts it
 * with result 0.
 */
package com.nordevan.pellaro.event.archive;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/** The file of a favourite finished downloading (result 1 = done, 0 = failed). */
public class ArchiveDownloadEvent {
    private ChatMsg chatMsg;
    private int result;

    /**
     * result keeps its default 0 here, the same value as a failed download.
     */
    public ArchiveDownloadEvent(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    public ArchiveDownloadEvent(ChatMsg chatMsg, int result) {
        this.chatMsg = chatMsg;
        this.result = result;
    }

    public ChatMsg getChatMsg() { return chatMsg; }
    public int getResult() { return result; }
}
