/*
 * Counts media-button releases to tell single, double and triple clicks apart. The first release
 * schedules a one-second KeyPressTask and the second only raises the shared static count. A third
 * release resets the count, cancels the task and calls onTripleClick at once. If the task runs
 * first, it reports a single or double click through handler and resets the count. Each
 * media-button broadcast is aborted, so lower-priority receivers do not get it.
 */
package com.nordevan.pellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.nordevan.pellaro.utils.TapGestureDetector;
import com.nordevan.pellaro.utils.TapGestureDetector.TapListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础类描述：蓝牙多次点击的事件
 */

public class MediaBtReceiver extends BroadcastReceiver {
    /**
     * Static, so the count and the pending task carry over between receiver instances; both are
     * accessed under the class lock.
     */
    private static KeyPressTask keyPressTask;
    private static int keyPressCount = 0;
    private Timer timer = null;
    private TapListener mediaCallback = null;

    public MediaBtReceiver() {
        // Daemon timer, so it does not keep the process alive.
        timer = new Timer(true);
        mediaCallback = TapGestureDetector.getInstance().getListener();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            try {
                // With no listener every press is ignored, but the broadcast is still aborted.
                if (mediaCallback != null) {
                    // Only key-up events count, so each press is counted once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        synchronized (MediaBtReceiver.class) {
                        if (keyPressCount == 0) {
                            keyPressCount++;
                            keyPressTask = new KeyPressTask();
                            timer.schedule(keyPressTask, 1000);
                        } else if (keyPressCount == 1) {
                            keyPressCount++;
                        } else if (keyPressCount == 2) {
                            keyPressCount = 0;
                            keyPressTask.cancel();
                            mediaCallback.onTripleClick();
                        }
                        }
                    }
                }
            } catch (Exception e){}
            abortBroadcast();
        }

    }

    class KeyPressTask extends TimerTask {

        @Override
        public void run() {
            try {
                synchronized (MediaBtReceiver.class) {
                if (keyPressCount == 1) {
                    // Posted to handler, so the listener runs on the handler's thread rather than
                    // the timer thread.
                    handler.sendEmptyMessage(1);
                } else if (keyPressCount == 2) {
                    handler.sendEmptyMessage(2);
                }
                keyPressCount = 0;
                }
            } catch (Exception e){

            }

        }

    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            super.handleMessage(msg);

            if (msg.what == 1) {
                mediaCallback.onSingleClick();
            } else if (msg.what == 2) {
                mediaCallback.onDoubleClick();
            } else if (msg.what == 3) {
                mediaCallback.onTripleClick();
            }

        }

    };

}
