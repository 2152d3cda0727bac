/*
 * Hands each NetQualityStatsByServer report to every registered ServerStatsListener through
 * onServerStatsUpdate, on the caller's thread in registration order; the same report object goes
 * to all of them.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.netquality.callback.ServerStatsListener;
import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class StatsReportDispatcher extends ListenerList<ServerStatsListener> {

    public StatsReportDispatcher() {

    }

    public void notifyStatsReport(NetQualityStatsByServer statsByServer) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ServerStatsListener listener : listeners) {
                listener.onServerStatsUpdate(statsByServer);
            }
        }
    }
}
