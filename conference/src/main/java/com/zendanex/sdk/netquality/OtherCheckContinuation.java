/*
 * Runs on the UI thread after each peer lag collection. On success it merges the result into the
 * monitor's peer cache and hands it to the other-lag listener, otherwise it logs the error. Either
 * way it posts message 3 again three seconds later while the handler exists.
 */
package com.zendanex.sdk.netquality;

import bolts.Task;

import com.zendanex.sdk.util.ExceptionFormatter;

import java.util.Map;

import org.zendanex.droid.Logger;

class OtherCheckContinuation implements bolts.Continuation<Map<String, Integer>, Void> {
    final NetQualityMonitor monitor;

    OtherCheckContinuation(NetQualityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Void then(Task<Map<String, Integer>> task) {
        try {
            if (task.isCompleted() && !task.isFaulted() && !task.isCancelled()) {
                Map<String, Integer> peerLagMap = task.getResult();
                // The cache is null after release, and the collected map is null without a
                // RoomClient or generators. putAll keeps entries for peers that are no longer
                // reported.
                if (monitor.peerLagMap != null && peerLagMap != null)
                    monitor.peerLagMap.putAll(peerLagMap);
                if (monitor.otherLagListener != null) {
                    // The listener gets the same map that was merged, which is null when there is
                    // no RoomClient or no generator.
                    monitor.otherLagListener.onOtherLagUpdate(task.getResult());
                }
            } else {
                Logger.e("NetQualityChecker", String.valueOf(task.getError()));
            }
        } catch (Exception exception) {
            Logger.e("NetQualityChecker", ExceptionFormatter.format(exception));
        }

        if (monitor.handler != null) {
            monitor.handler.sendEmptyMessageDelayed(3, 3 * 1000);
        }

        return null;
    }
}
