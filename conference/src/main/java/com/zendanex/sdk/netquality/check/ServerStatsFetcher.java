/*
 * Fetches producer stats for the currently selected source through RoomClient and copies them into
 * a NetQualityStatsByServer. Each field is set only when its keys are present, so missing keys
 * leave the object's defaults. An exception returns the object with whatever was set before it.
 */
package com.zendanex.sdk.netquality.check;

import com.zendanex.sdk.ZendaNexConfig;
import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;

import org.json.JSONObject;
import org.zendanex.droid.Logger;
import org.zendanex.droid.lib.RoomClient;

public class ServerStatsFetcher {
    public ServerStatsFetcher() {
    }

    public static NetQualityStatsByServer fetchServerStats(RoomClient roomClient) {
        if (roomClient == null) {
            Logger.e("SelfNetQualityCheckBySe", "handle() roomClient is null>error!");
            return null;
        } else {
            NetQualityStatsByServer stats = new NetQualityStatsByServer();
            try {
                // The producer is chosen by the same source switch that the local check uses.
                String response = roomClient.getProducerStats((ZendaNexConfig.isFirstSourceSelected()
                        ? ZendaNexConfig.getFirstSourceProducer() : ZendaNexConfig.getSecondSourceProducer()).getId());
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("roundTripTime")) {
                    // The round trip is halved and truncated: 301 becomes 150, which toLagLevel
                    // rates 3.
                    int lag = (int) (jsonObject.getDouble("roundTripTime") / 2L);
                    stats.setLag(lag);
                    stats.setLagLevel(LocalRoundTripLag.toLagLevel(lag));
                }
                if (jsonObject.has("packetCount") && jsonObject.has("packetsLost")) {
                    int packetCount = jsonObject.getInt("packetCount");
                    int packetLoss = jsonObject.getInt("packetsLost");
                    float packetLossRate = 0.0F;
                    if (packetCount != 0 && packetLoss != 0) {
                        // Example: 5 lost of 200 sent gives 0.025.
                        packetLossRate = (float) packetLoss * 1.0F / (float) packetCount;
                    }
                    stats.setPacketLossRate(packetLossRate);
                }
                if (jsonObject.has("score")) {
                    stats.setScore(jsonObject.getInt("score"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stats;
        }
    }
}
