/*
 * Keeps one shared instance that hands message-level actions to other managers: removeTask cancels
 * a message's upload through BreakUploadTaskManager when asked to, and stopPlay stops playback
 * through AudioPlayer.
 */
package com.nordevan.pellaro.core;

import android.text.TextUtils;

import com.nordevan.pellaro.fileupload.breakpointupload.BreakUploadTaskManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;

/**
 * 消息发送任务和消息音频播放的统一管理：消息被删除或撤回时取消它还在进行的文件上传，
 * 离开聊天室时停止播放.
 */
public class MessageCoreManager {

    private static final String TAG = "MessageCoreManager";
    private static MessageCoreManager instance;

    private MessageCoreManager() {
    }

    /**
     * Creates the instance on first use; synchronized so that two first calls at once still get
     * the same object.
     */
    public static synchronized MessageCoreManager getInstance() {
        if (instance == null) {
            instance = new MessageCoreManager();
        }
        return instance;
    }

    /**
     * 移除消息的任务.
     *
     * @param msgId      消息id
     * @param cancelTask 是否同时取消其文件上传
     */
    public void removeTask(String msgId, boolean cancelTask) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // With cancelTask false, nothing happens, so the upload of that message keeps running.
        if (!cancelTask) {
            return;
        }
        LogUtils.debug(TAG, "removeTask cancel msgId=" + msgId);
        BreakUploadTaskManager.getInstance().cancelTask(msgId);
    }

    /**
     * 停止所有消息音频的播放.
     */
    public void stopPlay() {
        AudioPlayer.stopAll();
    }
}
