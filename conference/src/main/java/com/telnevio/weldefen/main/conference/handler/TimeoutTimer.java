/*
 * Calls the listener's onTimeout five seconds after the latest start(). start() removes the
 * pending message first, so repeated calls restart the countdown, and cancel() stops it. The
 * handler uses the constructing thread's looper, and release() drops it.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.os.Handler;
import android.os.Looper;

public class TimeoutTimer {
    Handler handler = new TimeoutHandler(this, Looper.myLooper());
    TimeoutListener listener;

    public interface TimeoutListener {
        void onTimeout();
    }

    public TimeoutTimer() {

    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        handler.removeMessages(1);
    }

    public void start() {
        cancel();

        handler.sendEmptyMessageDelayed(1, 5 * 1000L);
    }
}
