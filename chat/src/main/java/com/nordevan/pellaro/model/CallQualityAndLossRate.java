/*
 * Turns a call quality score and two packet-loss rates into display values, all computed once in
 * the constructor. The score picks a drawable resource for its quality band, and each loss rate
 * becomes a percentage string.
 */
package com.nordevan.pellaro.model;

import com.nordevan.pellaro.R;

/**
 * 通话质量/丢包率
 */

public class CallQualityAndLossRate {
    private float callQuality;
    private int levelResourceId;
    private float senderLossRate;
    private float receiverLossRate;
    private String percentSenderLossRate;
    private String percentReceiverLossRate;

    public CallQualityAndLossRate(float callQuality, float senderLossRate, float receiverLossRate) {
        this.callQuality = callQuality;
        this.senderLossRate = senderLossRate;
        this.receiverLossRate = receiverLossRate;
        // Each band covers one whole-number step with its upper end excluded, except that 5
        // belongs to the top band; for example, 3.5 picks the average oval. A score below 0 or
        // above 5 matches no branch and leaves levelResourceId at 0.
        if (callQuality >= 0 && callQuality < 1) {
            levelResourceId = R.drawable.shape_call_unusable_quality_oval;
        } else if (callQuality >= 1 && callQuality < 2) {
            levelResourceId = R.drawable.shape_call_very_poor_quality_oval;
        } else if (callQuality >= 2 && callQuality < 3) {
            levelResourceId = R.drawable.shape_call_poor_quality_oval;
        } else if (callQuality >= 3 && callQuality < 4) {
            levelResourceId = R.drawable.shape_call_average_quality_oval;
        } else if (callQuality >= 4 && callQuality <= 5) {
            levelResourceId = R.drawable.shape_call_good_quality_oval;
        }
        // Rates are printed as given with two decimals and are not multiplied by 100; for example,
        // 1.234f gives "1.23%".
        percentSenderLossRate = decimalFormat(senderLossRate) + "%";
        percentReceiverLossRate = decimalFormat(receiverLossRate) + "%";
    }


    private String decimalFormat(float value) {
        return String.format("%.2f", value);
    }


    public int getLevelResourceId() {
        return levelResourceId;
    }

    public String getPercentReceiverLossRate() {
        return percentReceiverLossRate;
    }


    public String getPercentSenderLossRate() {
        return percentSenderLossRate;
    }

}
