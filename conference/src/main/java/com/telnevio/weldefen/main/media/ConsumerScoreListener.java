/*
 * Takes the monitor's map of other peers' lag levels and passes it unchanged to the manager's
 * VolumeDispatcher through notifyVolumeLevels.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.netquality.callback.OtherLagListener;
import com.telnevio.weldefen.main.listener.dispatch.VolumeDispatcher;

import java.util.Map;

final class ConsumerScoreListener implements OtherLagListener {
    @Override
    public void onOtherLagUpdate(Map<String, Integer> otherLagMap) {
        VolumeDispatcher consumerScoreHandler = MediaSessionManager.getInstance().getConsumerScoreHandler();
        // Dropped when release() has nulled the dispatcher.
        if (consumerScoreHandler != null) {
            consumerScoreHandler.notifyVolumeLevels(otherLagMap);
        }
    }
}
