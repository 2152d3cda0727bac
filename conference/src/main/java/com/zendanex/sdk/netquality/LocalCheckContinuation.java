/*
 * Runs on the UI thread after each local lag check. On success it passes the level to the
 * monitor's local listener, otherwise it logs the error. In either case it posts message 1 again
 * three seconds later, which keeps the local loop going.
 */
package com.zendanex.sdk.netquality;

import bolts.Task;

import com.zendanex.sdk.util.ExceptionFormatter;

import org.zendanex.droid.Logger;

class LocalCheckContinuation implements bolts.Continuation<Integer, Void> {
    final NetQualityMonitor monitor;

    LocalCheckContinuation(NetQualityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Void then(Task<Integer> task) {
        try {
            if (!task.isFaulted() && !task.isCancelled()) {
                if (monitor.localLagListener != null) {
                    int lagLevel = task.getResult();
                    monitor.localLagListener.onLocalLagUpdate(lagLevel);
                }
            } else {
                // A cancelled task carries no error, so this logs the text null.
                Logger.e("NetQualityChecker", String.valueOf(task.getError()));
            }
        } catch (Exception exception) {
            Logger.e("NetQualityChecker", ExceptionFormatter.format(exception));
        }

        // The handler is null after release, which ends the three-second loop.
        if (monitor.handler != null) {
            monitor.handler.sendEmptyMessageDelayed(1, 3 * 1000);
        }

        return null;
    }
}
