/*
 * Holds one lazily created instance whose pause call forwards to AudioPlayer's static pause;
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.nordevan.pellaro.manager;

import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;

/**
 * 消息音频播放的控制入口（录音开始前暂停正在播放的语音）.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private PlayerManager() {
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * 暂停正在播放的语音消息.
     */
    public void pause() {
        AudioPlayer.pause();
    }
}
