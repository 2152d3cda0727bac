/*
 * Gets a peer id to lag level map, possibly null, on the UI thread.
 */
package com.zendanex.sdk.netquality.callback;

import java.util.Map;

public interface OtherLagListener {
    void onOtherLagUpdate(Map<String, Integer> peerLagMap);
}
