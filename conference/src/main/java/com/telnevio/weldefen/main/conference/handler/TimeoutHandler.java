/*
 * Delivers TimeoutTimer's timeout on its looper: message 1 removes any other pending timeout
 * messages, then calls the timer's listener if one is set.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimeoutHandler extends Handler {
    final TimeoutTimer timer;

    TimeoutHandler(TimeoutTimer timer, Looper looper) {
        super(looper);
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            timer.handler.removeMessages(1);

            if (timer.listener != null) {
                timer.listener.onTimeout();
            }
        }
    }
}
