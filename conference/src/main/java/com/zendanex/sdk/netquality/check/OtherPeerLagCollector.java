/*
 * Builds a map from peer id to lag level for the other peers, run on the other-check executor. The
 * generators fill one shared map whose values are peer ids. Each id is then looked up in the
 * room's all-producer stats JSON object and rated from the roundTripTime of its video array, or of
 * its audio array when video is absent. Ids without usable stats stay at 0.
 */
package com.zendanex.sdk.netquality.check;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zendanex.droid.Logger;
import org.zendanex.droid.lib.RoomClient;

public class OtherPeerLagCollector extends NetLagLevels {
    public OtherPeerLagCollector() {
    }

    public static Map<String, Integer> collectOtherPeerLags(RoomClient roomClient, List<PeerCodeMapGenerator> peerCodeMapGenerators) {
        if (roomClient == null) {
            Logger.e("OtherNetQualityCheckHan", "handle() roomClient is null>error!");
            // A null result makes the continuation skip merging into the cache.
            return null;
        } else if (peerCodeMapGenerators != null && peerCodeMapGenerators.size() != 0) {
            JSONObject camAllStats = null;

            String response = roomClient.getAllProducerStats();
            Map<String, Integer> peerLagMap = new HashMap<>();
            try {
                // If the whole response fails to parse, the catch below returns the map still
                // empty, not null.
                JSONObject jsonObject = new JSONObject(response);

                camAllStats = jsonObject;

                Map<String, String> peerCodeMap = new HashMap<>();
                // All generators write into one map, so a later generator overwrites an earlier
                // entry under the same key; only the values are used afterwards.
                for (PeerCodeMapGenerator generator : peerCodeMapGenerators) {
                    if (generator == null) {
                        continue;
                    }
                    generator.fillPeerCodeMap(peerCodeMap);
                }
                // Only the values are taken, so two keys naming the same peer id yield one entry
                // in the result.
                ArrayList<String> allCodesList = new ArrayList<>(peerCodeMap.values());

                for (String peerId : allCodesList) {
                    if (TextUtils.isEmpty(peerId)) {
                        continue;
                    }
                    // This 0 stays if the peer has no stats, no video or audio array, or its stats
                    // fail to parse.
                    peerLagMap.put(peerId, 0);
                    if (camAllStats != null && camAllStats.has(peerId)) {
                        try {
                            JSONObject peerMediaStats = camAllStats.getJSONObject(peerId);
                            if (peerMediaStats != null) {
                                JSONArray realStatsArray = null;
                                if (peerMediaStats.has("video")) {
                                    realStatsArray = peerMediaStats.getJSONArray("video");
                                } else if (peerMediaStats.has("audio")) {
                                    realStatsArray = peerMediaStats.getJSONArray("audio");
                                }
                                if (realStatsArray != null) {
                                    // Here roundTripTime is taken as milliseconds already: 80 is
                                    // halved to 40 and rated 5.
                                    int lagLevel = getLagLevelFromArray(realStatsArray, "roundTripTime", true);
                                    peerLagMap.put(peerId, lagLevel);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return peerLagMap;
        } else {
            Logger.d("OtherNetQualityCheckHan", "handle() mPeerCodeMapGeneratorList is null>error!");
            return null;
        }
    }
}
