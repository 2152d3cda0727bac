/*
 * Rates the local lag from the selected source's stats array, reading currentRoundTripTime as
 * seconds: 0.3 becomes 300 ms, halved to 150, rated 3.
 */
package com.zendanex.sdk.netquality.check;

import com.zendanex.sdk.ZendaNexConfig;

public class LocalRoundTripLag extends NetLagLevels {
    public LocalRoundTripLag() {
    }

    public static int getCurrentRoundTripLag() {
        String response = ZendaNexConfig.isFirstSourceSelected() ? ZendaNexConfig.getFirstSourceStats() : ZendaNexConfig.getSecondSourceStats();
        return getLagLevel(response, "currentRoundTripTime", false);
    }
}
