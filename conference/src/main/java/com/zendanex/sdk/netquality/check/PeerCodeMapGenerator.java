/*
 * Adds entries to the shared map; the collector reads only the values, as peer ids.
 */
package com.zendanex.sdk.netquality.check;

import java.util.Map;

public interface PeerCodeMapGenerator {
    void fillPeerCodeMap(Map<String, String> peerCodeMap);
}
