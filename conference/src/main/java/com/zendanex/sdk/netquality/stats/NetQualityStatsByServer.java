/*
 * Holds one server stats sample filled by ServerStatsFetcher. Its fields start at -1, or 0 for the
 * level, and keep those values when the server response lacks the matching keys.
 */
package com.zendanex.sdk.netquality.stats;

public class NetQualityStatsByServer {

    /**
     * 延迟的毫秒数，不准确，只能大概表示网络延迟
     */
    private int lag = -1;
    /**
     * 延迟等级：小于50是5级，小于100是4级，小于200是3级，小于5000是2级，其余为1级；0表示未知
     */
    private int lagLevel = 0;
    /**
     * 丢包比例：packetsLost / packetCount，任一为0时为0
     */
    private float packetLossRate = -1;
    /**
     * 服务端返回的评分，-1表示未获取
     */
    private int score = -1;

    /**
     * Returns -1 until a roundTripTime was read, otherwise half the round trip, truncated.
     */
    public int getLag() {
        return lag;
    }

    public void setLag(int lag) {
        this.lag = lag;
    }

    public int getLagLevel() {
        return lagLevel;
    }

    public void setLagLevel(int lagLevel) {
        this.lagLevel = lagLevel;
    }

    /**
     * Returns -1 when packetCount or packetsLost was missing.
     */
    public float getPacketLossRate() {
        return packetLossRate;
    }

    public void setPacketLossRate(float packetLoss) {
        this.packetLossRate = packetLoss;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "NetQualityStatsByServer{" +
                "lag=" + lag +
                ", lagLevel=" + lagLevel +
                ", packetLossRate=" + packetLossRate +
                ", score=" + score +
                '}';
    }
}
