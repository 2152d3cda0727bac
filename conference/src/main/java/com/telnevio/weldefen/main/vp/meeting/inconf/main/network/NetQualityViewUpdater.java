/*
 * Implements SelfNetQualityView by writing straight into the widget fields of a
 * SelfNetQualityCheckByServerFragment, so those views must already be found before any call. Each
 * of the three band methods sets the icon, the description and one shared text colour on the lag,
 * packet-loss and QoS values. updateNetQuality then fills in those values and writes -- for any
 * negative input. showMessage ignores its message.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.network;

import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.PercentUtil;
import com.telnevio.weldefen.main.R;

class NetQualityViewUpdater implements SelfNetQualityView {
    final SelfNetQualityCheckByServerFragment fragment;

    NetQualityViewUpdater(SelfNetQualityCheckByServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showLagLevelBlue() {
        Logger.info(fragment.tag, "updateLagLevelBlue");
        fragment.netIcon.setImageResource(R.drawable.ic_lag_blue);
        fragment.netDescription.setText(R.string.network_connection_is_normal);

        // This sets colour only. The value texts are filled in by updateNetQuality, which
        // NetQualityCallback calls right after choosing a band.
        fragment.lagValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_green));
        fragment.packetLossValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_green));
        fragment.qosValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_green));
    }

    @Override
    public void updateNetQuality(int lag, float packetLossRate, int score) {
        if (lag < 0) {
            // Zero still counts as a value, so a lag of 0 shows "0ms" rather than "--".
            fragment.lagValue.setText("--");
        } else {
            // Lag is shown as whole milliseconds, e.g. 85 becomes "85ms".
            fragment.lagValue.setText(lag + "ms");
        }

        if (packetLossRate < 0) {
            fragment.packetLossValue.setText("--");
        } else {
            fragment.packetLossValue.setText(PercentUtil.formatPercent(packetLossRate));
        }

        if (score < 0) {
            fragment.qosValue.setText("--");
        } else {
            String qosLevel = null;
            // The bands are 7 and above, 4 to 6, and below 4 (0 to 3, since negatives were handled
            // above). The number is prefixed to the band text with no separator, e.g. a score of 5
            // gives "5" followed by the qos_general string.
            if (score >= 7) {
                qosLevel = fragment.getString(R.string.qos_better);
            } else if (score < 7 && score >= 4) {
                qosLevel = fragment.getString(R.string.qos_general);
            } else {
                qosLevel = fragment.getString(R.string.qos_poor);
            }
            fragment.qosValue.setText(score + qosLevel);
        }
    }

    @Override
    public void showLagLevelRed() {
        Logger.info(fragment.tag, "updateLagLevelRed");
        fragment.netIcon.setImageResource(R.drawable.ic_lag_red);
        fragment.netDescription.setText(R.string.network_error_failed_to_connect);

        fragment.lagValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_red));
        fragment.packetLossValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_red));
        fragment.qosValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_red));
    }

    @Override
    public void showLagLevelYellow() {
        Logger.info(fragment.tag, "updateLagLevelYellow");
        fragment.netIcon.setImageResource(R.drawable.ic_lag_yellow);
        fragment.netDescription.setText(R.string.network_delay_please_check_settings);

        fragment.lagValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_yellow));
        fragment.packetLossValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_yellow));
        fragment.qosValue.setTextColor(fragment.getResources().getColor(R.color.lag_level_yellow));
    }

    /**
     * The sheet has no loading dialog; nothing is shown.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(String message) {
    }
}
