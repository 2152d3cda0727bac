/*
 * Reports the microphone's audio level to an AudioLevelListener. start() sends message 1 to
 * VoicePollHandler, which calls parseStats and reposts itself every 200 ms until cancelPending()
 * or stop() removes the queued message. cancelPending() keeps the handler for a later start(),
 * while stop() also drops it, so start() must not follow stop().
 */
package com.telnevio.weldefen.main.conference.handler;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telnevio.core.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VoiceCheckHandler
 */
public class VoiceCheckHandler {
    Handler handler = new VoicePollHandler(this, Looper.myLooper());
    private AudioLevelListener listener;

    public interface AudioLevelListener {
        void onAudioLevel(double level);
    }

    /**
     * Reports only the first array entry that has an audioLevel key, once per poll. Any parse or
     * type error is printed and swallowed, so that poll yields no callback.
     */
    void parseStats(String stats) {
        if (TextUtils.isEmpty(stats)) {
            Logger.error("VoiceCheckHandler", "parse() stats is null>error!");
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(stats);

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject it = jsonArray.getJSONObject(i);

                    if (it != null && it.has("audioLevel")) {
                        double audioLevel = it.getDouble("audioLevel");
                        if (listener != null) {
                            listener.onAudioLevel(audioLevel);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        cancelPending();
        handler = null;
    }

    public void setListener(AudioLevelListener listener) {
        this.listener = listener;
    }

    public void start() {
        cancelPending();
        handler.sendEmptyMessage(1);
    }

    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
