/*
 * Receives per-server network statistics from the NetQualityMonitor that
 * ZendaNexFacade.getNetQualityChecker sets up, and hands them unchanged to the manager's
 * StatsReportDispatcher.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.netquality.callback.ServerStatsListener;
import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;
import com.telnevio.weldefen.main.listener.dispatch.StatsReportDispatcher;

final class ConsumerQualityListener implements ServerStatsListener {
    @Override
    public void onServerStatsUpdate(NetQualityStatsByServer serverStats) {
        StatsReportDispatcher consumerQualityHandler = MediaSessionManager.getInstance().getConsumerQualityHandler();
        // No dispatcher exists after release(), so the report is discarded.
        if (consumerQualityHandler != null) {
            consumerQualityHandler.notifyStatsReport(serverStats);
        }
    }
}
