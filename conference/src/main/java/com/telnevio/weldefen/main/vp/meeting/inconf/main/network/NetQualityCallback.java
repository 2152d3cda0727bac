/*
 * Receives per-server network quality stats from the SDK listener and hands them to the
 * presenter's view. A null update is logged and dropped. Updates are also skipped while the
 * presenter reports no attached view. Otherwise the view gets a colour band and then the raw
 * numbers.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.network;

import com.zendanex.sdk.netquality.callback.ServerStatsListener;
import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;
import com.telnevio.core.utils.Logger;

class NetQualityCallback implements ServerStatsListener {
    final SelfNetQualityPresenter presenter;

    NetQualityCallback(SelfNetQualityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onServerStatsUpdate(NetQualityStatsByServer netQualityStatsByServer) {
        if (netQualityStatsByServer == null) {
            Logger.warn(presenter.tag, "netQuality() netQualityStatsByServer is null>error!");
            return;
        }

        if (presenter.isViewAttached()) {
            int lagLevel = netQualityStatsByServer.getLagLevel();
            // Level 5 gives blue and 3 or 4 give yellow. Every other value, including 0 to 2 and
            // anything out of range, falls through to red.
            if (lagLevel == 5) {
                presenter.view.showLagLevelBlue();
            } else if (lagLevel == 4
                    || lagLevel == 3) {
                presenter.view.showLagLevelYellow();
            } else {
                presenter.view.showLagLevelRed();
            }

            presenter.view.updateNetQuality(netQualityStatsByServer.getLag(), netQualityStatsByServer.getPacketLossRate(), netQualityStatsByServer.getScore());
        }
    }
}
