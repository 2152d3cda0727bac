/*
 * Drives the audio-level poll on the owner's looper. Each message, whatever its what value, passes
 * the SDK's current stats to parseStats and queues the next message 200 ms later, so the loop runs
 * until its pending message is removed.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendanex.sdk.ZendaNexConfig;

class VoicePollHandler extends Handler {
    final VoiceCheckHandler owner;

    VoicePollHandler(VoiceCheckHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The microphone producer's stats, an array whose media-source entry carries audioLevel.
        owner.parseStats(ZendaNexConfig.getSecondSourceStats());
        owner.handler.sendEmptyMessageDelayed(1, 200);
    }
}
