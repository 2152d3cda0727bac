/*
 * Screen operations for network quality: three lag-level colour bands, plus one call that updates
 * lag, loss rate and score.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.network;

import com.telnevio.core.base.BaseView;

public interface SelfNetQualityView extends BaseView {

    void showLagLevelBlue();

    void updateNetQuality(int lag, float packetLossRate, int score);

    void showLagLevelRed();

    void showLagLevelYellow();
}
