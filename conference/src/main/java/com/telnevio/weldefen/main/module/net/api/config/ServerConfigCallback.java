/*
 * Handles the result of one server-config request made against an ip list. A response of any
 * status is passed, together with this callback, to a background task. A failure instead advances
 * the static retry counters kept in ServerIpLoader, and schedules another background attempt while
 * ipIndex stays within ipList.
 */
package com.telnevio.weldefen.main.module.net.api.config;

import bolts.Task;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.serverinfo.ServersConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ServerConfigCallback implements Callback<ServersConfig> {

    /**
     * The list given to requestServerConfig. ipIndex is checked against it, and the callback
     * carries it into the retry task.
     */
    final List ipList;

    ServerConfigCallback(List ipList) {
        this.ipList = ipList;
    }

    @Override
    public void onResponse(Call<ServersConfig> call, Response<ServersConfig> response) {
        Logger.d("ServerConfigRequest", "onResponse: index=" + ServerIpLoader.ipIndex + " currentTryTime=" + ServerIpLoader.tryCount);
        // Every HTTP response ends up here, including error statuses. No retry happens on this
        // path.
        Task.call(new ServerConfigApplyTask(this, response), Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onFailure(Call<ServersConfig> call, Throwable t) {
        Logger.w("SettingRequest", " onFailure:" + ExceptionUtils.getStackTrace(t));
        // 每个ip最多尝试3次，之后换下一个ip
        if (ServerIpLoader.tryCount < 2) {
            ServerIpLoader.tryCount++;
        } else {
            // Reached when tryCount is already 2. Starting from 0, failures take it 0→1→2, so the
            // third failure moves to the next ip.
            ServerIpLoader.ipIndex++;
            ServerIpLoader.tryCount = 0;
        }
        // Once ipIndex passes the last ip, retries stop. Only startLoop resets the index.
        if (CollectionUtil.isValidIndex(ServerIpLoader.ipIndex, ipList)) {
            Logger.w("SettingRequest", "onFailure: index=" + ServerIpLoader.ipIndex + " currentTryTime=" + ServerIpLoader.tryCount);
            Task.call(new RetryIpTask(this), Task.BACKGROUND_EXECUTOR);
        } else {
            Logger.w("SettingRequest", "onFailure: index > ipList.size index=" + ServerIpLoader.ipIndex + " ipList.size():" + ipList.size());
        }
    }
}
