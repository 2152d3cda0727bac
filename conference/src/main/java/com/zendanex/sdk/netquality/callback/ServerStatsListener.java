/*
 * Gets server stats, or null without a RoomClient, on the UI thread.
 */
package com.zendanex.sdk.netquality.callback;

import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;

public interface ServerStatsListener {
    void onServerStatsUpdate(NetQualityStatsByServer netQualityStatsByServer);
}
