/*
 * Callable run on the server-check executor; it fetches stats through the monitor's RoomClient as
 * read at call time, which returns null when that client is null.
 */
package com.zendanex.sdk.netquality;

import com.zendanex.sdk.netquality.check.ServerStatsFetcher;
import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;

import java.util.concurrent.Callable;

class ServerCheckTask implements Callable<NetQualityStatsByServer> {
    final NetQualityMonitor monitor;

    ServerCheckTask(NetQualityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public NetQualityStatsByServer call() {
        return ServerStatsFetcher.fetchServerStats(monitor.roomClient);
    }
}
