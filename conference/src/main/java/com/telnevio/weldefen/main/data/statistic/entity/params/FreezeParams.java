/*
 * Carries the readings reported for one stutter event, on top of whatever BaseParams holds. The
 * readings are CPU, GPU and memory usage, frame rate, bitrate, resolution, network details,
 * carrier, and the user code of the data's source. Every value is a plain string with no parsing
 * or checks, so units and formatting are set by whoever fills the object. Any field left unset
 * stays null.
 */
package com.telnevio.weldefen.main.data.statistic.entity.params;

import java.io.Serializable;

/**
 * 卡顿信息参数
 */
public class FreezeParams extends BaseParams implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible edits to the
     * class.
     */
    private static final long serialVersionUID = -9052808323966671548L;

    private String cpuUsage; // cpu相对当前全部占用率(%)
    private String fps; // 帧率(f/s)
    private String gpuUsage;
    private String isp; // 用户的运营商
    private String kbps; // 码率
    private String memoryUsage;
    private String network;
    private String networkType; // 用户使用联网的方式；5g、4g、3g、2g、wifi
    private String resolutionRatio; // 视频分辨率
    private String sourceUserCode; // 产生卡顿数据源（用户发卡顿信息）

    public String getCpuUsage() {
        return cpuUsage;
    }

    public String getFps() {
        return fps;
    }

    public String getGpuUsage() {
        return gpuUsage;
    }

    public String getIsp() {
        return isp;
    }

    public String getKbps() {
        return kbps;
    }

    public String getMemoryUsage() {
        return memoryUsage;
    }

    public String getNetwork() {
        return network;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getResolutionRatio() {
        return resolutionRatio;
    }

    public String getSourceUserCode() {
        return sourceUserCode;
    }

    public void setCpuUsage(String cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setGpuUsage(String gpuUsage) {
        this.gpuUsage = gpuUsage;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setKbps(String kbps) {
        this.kbps = kbps;
    }

    public void setMemoryUsage(String memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setResolutionRatio(String resolutionRatio) {
        this.resolutionRatio = resolutionRatio;
    }

    public void setSourceUserCode(String sourceUserCode) {
        this.sourceUserCode = sourceUserCode;
    }
}
