package com.telnevio.weldefen.main.handler;

import android.os.Handler;

import com.telnevio.core.utils.Logger;

/**
 * A repeating tick timer driven by a Handler.
 */
public class TimerHandler {

    long interval = 0; // 时间间隔
    long elapsed = 0; // 当前已计时的时间长度

    Handler handler;

    TimerCallback callback;

    /**
     * The Handler is built with no Looper argument, so this must run on a thread with a Looper.
     * Ticks arrive on that thread.
     */
    public TimerHandler(int millSeconds, TimerCallback callback) {
        this.interval = millSeconds;
        this.callback = callback;

        createHandler();
    }

    private void createHandler() {
        if (handler == null) {
            handler = new TimerMessageHandler(this);
        }
    }

    /**
     * Clears the callback and drops all pending ticks. After this, start and stop only log.
     */
    public void release() {
        callback = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * start does not reset elapsed, so a restart continues from the previous total.
     */
    public void start() {
        if (handler == null) {
            Logger.error("TimerHandler", "start() mHandler is null>error!");
            return;
        }

        // Removes any pending tick first, so at most one tick chain is queued.
        stop();

        handler.sendEmptyMessageDelayed(1, interval);
    }

    public void stop() {
        if (handler == null) {
            Logger.error("TimerHandler", "stop() mHandler is null>error!");
            return;
        }

        handler.removeCallbacksAndMessages(null);
    }

    public interface TimerCallback {
        void onTick(long elapsed);
    }
}
