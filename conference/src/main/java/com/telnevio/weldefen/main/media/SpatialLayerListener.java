/*
 * Forwards the monitor's local lag level, an int passed through as is, to the manager's
 * ScoreDispatcher as a score change.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.netquality.callback.LocalLagListener;
import com.telnevio.weldefen.main.listener.dispatch.ScoreDispatcher;

final class SpatialLayerListener implements LocalLagListener {
    @Override
    public void onLocalLagUpdate(int lagLevel) {
        ScoreDispatcher spatialLayerHandler = MediaSessionManager.getInstance().getSpatialLayerHandler();
        // Nothing is sent after release().
        if (spatialLayerHandler != null) {
            spatialLayerHandler.notifyScoreChanged(lagLevel);
        }
    }
}
