/*
 * Reacts to wired headset plug broadcasts. On plug-in it stops AudioPlayer playback and resets the
 * audio route. On unplug it posts EventHeadsetState, so that a call can switch between speaker and
 * earpiece.
 */
package com.nordevan.pellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordevan.pellaro.event.EventHeadsetState;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.AudioDeviceUtils;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.ypy.eventbus.EventBus;

/**
 * 0: 拔出，1: 插入
 */
public class HeadsetReceiver extends BroadcastReceiver {

    private final static String TAG = "HeadsetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(TAG, "onReceive");
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
                // A missing extra defaults to 0 and is treated as unplugged; values other than 0
                // and 1 are ignored.
                int state = intent.getIntExtra("state", 0);
                LogUtils.info(TAG, "state =" + state);
                if (state == 1) {
                    //耳机插入
                    //音频播放
                    AudioPlayer.getInstance().stop();
                    AudioDeviceUtils.resetAudioRoute();


                } else if (state == 0) {
                    //耳机拨出
                    //通话切换声音的免提耳机状态
                    EventBus.getDefault().post(new EventHeadsetState());
                }
                break;

        }
    }
}
