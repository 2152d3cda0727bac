package com.telnevio.weldefen.main.handler;

import android.os.Handler;
import android.os.Message;

/**
 * Keeps its own timer running. Each message 1 adds one interval and queues the next message 1.
 */
class TimerMessageHandler extends Handler {

    final TimerHandler timer;

    TimerMessageHandler(TimerHandler timer) {
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // elapsed counts scheduled intervals, not measured time. E.g. interval 1000 gives
                // ticks of 1000, 2000, 3000.
                timer.elapsed += timer.interval;

                // Queuing again from inside the handler keeps ticking until stop or release
                // removes the pending message. It is queued before onTick, so a stop or release
                // made inside onTick removes it too.
                timer.handler.sendEmptyMessageDelayed(1, timer.interval);

                if (timer.callback != null) {
                    timer.callback.onTick(timer.elapsed);
                }
                break;
            default:
                break;
        }
    }
}
