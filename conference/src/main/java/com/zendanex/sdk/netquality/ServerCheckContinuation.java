/*
 * Runs on the UI thread after each server stats fetch. It passes the stats to the server listener
 * on success and logs the error otherwise. Then it posts message 2 again three seconds later while
 * the handler exists.
 */
package com.zendanex.sdk.netquality;

import bolts.Task;

import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;
import com.zendanex.sdk.util.ExceptionFormatter;

import org.zendanex.droid.Logger;

class ServerCheckContinuation implements bolts.Continuation<NetQualityStatsByServer, Void> {
    final NetQualityMonitor monitor;

    ServerCheckContinuation(NetQualityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Void then(Task<NetQualityStatsByServer> task) {
        try {
            if (!task.isFaulted() && !task.isCancelled()) {
                if (monitor.serverStatsListener != null) {
                    // The listener receives null when the monitor had no RoomClient.
                    monitor.serverStatsListener.onServerStatsUpdate(task.getResult());
                }
            } else {
                Logger.e("NetQualityChecker", String.valueOf(task.getError()));
            }
        } catch (Exception exception) {
            Logger.e("NetQualityChecker", ExceptionFormatter.format(exception));
        }

        if (monitor.handler != null) {
            monitor.handler.sendEmptyMessageDelayed(2, 3 * 1000);
        }

        return null;
    }
}
