/*
 * Callable run on the other-check executor; it reads the monitor's RoomClient and generator list
 * at call time and returns the per-peer lag map, or null.
 */
package com.zendanex.sdk.netquality;

import com.zendanex.sdk.netquality.check.OtherPeerLagCollector;

import java.util.Map;
import java.util.concurrent.Callable;

class OtherCheckTask implements Callable<Map<String, Integer>> {
    final NetQualityMonitor monitor;

    OtherCheckTask(NetQualityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Map<String, Integer> call() {
        return OtherPeerLagCollector.collectOtherPeerLags(monitor.roomClient, monitor.peerCodeMapGenerators);
    }
}
