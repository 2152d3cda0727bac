/*
 * Callable run on the local-check executor; it returns the 0 to 5 lag level that LocalRoundTripLag
 * computes from the selected source's stats.
 */
package com.zendanex.sdk.netquality;

import com.zendanex.sdk.netquality.check.LocalRoundTripLag;

import java.util.concurrent.Callable;

class LocalCheckTask implements Callable<Integer> {
    final NetQualityMonitor monitor;

    LocalCheckTask(NetQualityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Integer call() {
        return LocalRoundTripLag.getCurrentRoundTripLag();
    }
}
