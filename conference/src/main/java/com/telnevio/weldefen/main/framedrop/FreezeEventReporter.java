/*
 * Builds and sends a "freeze" event for one stream. reportFreeze fills the common fields from the
 * account, device, app and current conference. buildParams gathers resolution, fps, CPU, memory,
 * network type, carrier, and the stream's bitrate and delay into FreezeParams. The event is
 * serialized with Gson and handed to LogReportRequest. The CpuMonitor is created on first use and
 * reused for later reports.
 */
package com.telnevio.weldefen.main.framedrop;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.AppUtils;
import com.telnevio.core.utils.GsonUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.statistic.entity.Event;
import com.telnevio.weldefen.main.data.statistic.entity.params.FreezeParams;
import com.telnevio.weldefen.main.api.report.LogReportRequest;
import com.telnevio.weldefen.main.handler.CpuMonitor;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.util.CarrierUtil;
import com.telnevio.weldefen.main.util.DeviceUtil;
import com.telnevio.weldefen.main.util.MemoryUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreezeEventReporter {
    private CpuMonitor statistic;

    private CpuMonitor getStatistic() {
        if (statistic == null) {
            statistic = new CpuMonitor();
        }
        return statistic;
    }

    private void fillNetworkStats(String peerId, FreezeParams freezeParams) {
        // With an empty peerId or null params the method logs and returns, so kbps and network are
        // not set.
        if (TextUtils.isEmpty(peerId)) {
            Logger.error("FrameDropedHandler", "dealStats() peerId is null>error!");
            return;
        }
        if (freezeParams == null) {
            Logger.error("FrameDropedHandler", "dealStats() freezeParams is null>error!");
            return;
        }
        try {
            String stats = null;
            if (ZendaNexFacade.roomClient != null) {
                stats = ZendaNexFacade.roomClient.getAllProducerStats();
            }
            // A parse failure here falls to the outer catch, which skips setting kbps and network.
            // Failures while reading the peer entry are caught inside, and the zero defaults are
            // still written.
            JSONObject statsJsobj = new JSONObject(stats);
            long roundTripTime = 0;
            int kbps = 0;
            // 当前peerId流的帧信息
            JSONArray videosArr = null;
            // The stats object is keyed by peerId; a missing key leaves both values at 0, and
            // those zeros are still written below.
            if (statsJsobj.has(peerId)) {
                try {
                    JSONObject statJsObj = statsJsobj.getJSONObject(peerId);
                    if (statJsObj != null) {
                        if (statJsObj.has("video")) {
                            videosArr = statJsObj.getJSONArray("video");
                        }
                        if (videosArr != null) {
                            double dRoundTripTime = 0;
                            try {
                                int iBitRate = 0; // 单位为 bit
                                if (videosArr != null && videosArr.length() > 0) {
                                    // 遍历到第一个带 roundTripTime 的视频流为止
                                    for (int i = 0; i < videosArr.length(); i++) {
                                        JSONObject tmpVideos = videosArr.getJSONObject(i);
                                        if (tmpVideos != null) {
                                            if (tmpVideos.has("bitrate")) {
                                                iBitRate = tmpVideos.getInt("bitrate");
                                            }
                                            if (tmpVideos.has("roundTripTime")) {
                                                dRoundTripTime = tmpVideos.getDouble("roundTripTime");
                                                break;
                                            }
                                        }
                                    }
                                }
                                // 返回的延迟为往返时间，所以需要除以 2
                                roundTripTime = (long) (dRoundTripTime / 2.0);
                                // 返回窗口的码率：单位为 kbit/s
                                kbps = iBitRate / 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            freezeParams.setKbps(kbps + "");
            freezeParams.setNetwork(roundTripTime + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getMemoryUsage() {
        // Used memory over max memory, scaled to a percentage and cast to int.
        return (int) (MemoryUtil.getUsedMemoryMb() / MemoryUtil.getMaxMemoryMb() * 100.0F);
    }

    private FreezeParams buildParams(int oWidth, int oHeight, String peerId, int fps) {
        FreezeParams freezeParams = new FreezeParams();
        // The resolution string puts width first, e.g. "1280x720".
        freezeParams.setResolutionRatio(oWidth + "x" + oHeight); // 当前peerId流的分辨率
        fillNetworkStats(peerId, freezeParams); // 当前peerId流的帧信息

        // CPU usage is cast to int, dropping any fraction, before it is stored as a string.
        freezeParams.setCpuUsage((int) getStatistic().getCpuUsage() + ""); // CPU使用率
        freezeParams.setMemoryUsage(getMemoryUsage() + ""); // 内存占用率
        freezeParams.setNetworkType(getNetworkType()); // 网络状态
        freezeParams.setFps(fps + ""); // 当前peerId流的帧率
        freezeParams.setIsp(CarrierUtil.getCarrierName(CarrierUtil.getCarrierType()));
        freezeParams.setSourceUserCode(peerId);
        return freezeParams;
    }

    @SuppressLint("MissingPermission")
    private String getNetworkType() {
        String netType;
        // Maps the NetworkUtils type to a lowercase label; any type not listed becomes "unknown".
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        if (type == NetworkUtils.NetworkType.NETWORK_2G) {
            netType = "2g";
        } else if (type == NetworkUtils.NetworkType.NETWORK_3G) {
            netType = "3g";
        } else if (type == NetworkUtils.NetworkType.NETWORK_4G) {
            netType = "4g";
        } else if (type == NetworkUtils.NetworkType.NETWORK_5G) {
            netType = "5g";
        } else if (type == NetworkUtils.NetworkType.NETWORK_WIFI) {
            netType = "wifi";
        } else if (type == NetworkUtils.NetworkType.NETWORK_ETHERNET) {
            netType = "ethernet";
        } else if (type == NetworkUtils.NetworkType.NETWORK_NO) {
            netType = "no";
        } else {
            netType = "unknown";
        }
        return netType;
    }

    public void reportFreeze(int oWidth, int oHeight, String peerId, int fps) {
        Gson gson = GsonUtil.getInstance().getGson();
        Event event = new Event();
        event.setType("freeze");
        // Time is in whole seconds since the epoch, stored as a string.
        event.setTime((System.currentTimeMillis() / 1000) + "");
        event.setOs("Android" + DeviceUtil.getOsVersion());
        event.setAppVer(AppUtils.getVersionName(BaseApplication.getInstance()));
        // The app name is the English name resource, trimmed and lowercased.
        event.setAppName(BaseApplication.getInstance().getResources().getString(R.string.app_name_en).trim().toLowerCase());
        event.setVersion("1.0");
        event.setUsercode(AccountMemory.getInstance().getCode());
        event.setDevice(DeviceUtil.getBrand() + "/" + DeviceUtil.getModel());
        // Both conference fields come from the session's current conference, which is dereferenced
        // directly here.
        event.setConferenceId(MediaSessionManager.getInstance().getConference().getConfId());
        event.setConferenceUri(MediaSessionManager.getInstance().getConference().getConfInviteId());
        FreezeParams freezeParams = buildParams(oWidth, oHeight, peerId, fps);
        event.setParams(freezeParams);
        LogReportRequest.report(gson.toJson(event), null);
    }
}
