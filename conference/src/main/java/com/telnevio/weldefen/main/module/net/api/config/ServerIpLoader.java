/*
 * Loads the server config from the ips in order. startLoop resets the counters and runs
 * InitialConfigTask on the bolts background executor. That task reaches startFromCache, which
 * builds the ip list and calls requestServerConfig. requestServerConfig enqueues a fetch for the
 * ip at ipIndex, with a ServerConfigCallback that keeps the list. RetryIpTask requests again from
 * the same list, and ServerConfigApplyTask applies a received config. ipIndex is static and
 * volatile, so every request reads the value currently stored there.
 */
package com.telnevio.weldefen.main.module.net.api.config;

import android.text.TextUtils;

import bolts.Task;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.net.address.ServerAddresses;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.net.api.ApiRequestHelper;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 依次从ip列表中的服务器获取服务器配置。
 */
public class ServerIpLoader extends ApiRequestHelper {

    volatile static int tryCount = 0;
    volatile static int ipIndex = 0;

    /**
     * 从缓存的ip列表开始获取服务器配置。
     */
    static void initServerConfig() {
        startFromCache();
    }


    /**
     * 从当前下标的ip加载服务器配置。
     */
    static void requestServerConfig(List ipList) {
        // When the index check rejects ipIndex for this list, a warning is logged and no request
        // is sent.
        if (!CollectionUtil.isValidIndex(ipIndex, ipList)) {
            Logger.w("ServerConfigRequest", "getServerIp:index is not available! index=" + ipIndex);
            return;
        }
        String ip = (String) ipList.get(ipIndex);
        String baseUrl = WebUrls.getUrlScheme() + ip + "/config.json";

        String cloudParentCode = AccountMemory.getInstance().getCode();
        Map<String, String> params = new HashMap<>();
        // The code query parameter is sent only when getCode is non-empty.
        if (!TextUtils.isEmpty(cloudParentCode)) {
            params.put("code", cloudParentCode);
        }
        ServiceFactory.createService(ServerConfigService.class)
                .fetchServerConfig(baseUrl, params)
                .enqueue(new ServerConfigCallback(ipList));
    }

    /**
     * 循环获取服务器配置的入口，从第一个ip重新开始。
     */
    public static void startLoop() {
        Logger.d("ServerConfigRequest", "loopGetServerIp");
        // Both counters go back to zero before the task is scheduled, so a new loop starts at the
        // first ip.
        ipIndex = 0;
        tryCount = 0;
        Task.call(new InitialConfigTask(), Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 先读缓存的ip列表，默认ip不在其中时放到首位。
     */
    private static void startFromCache() {
        List<String> serverIpList = ServerInfoMemory.getInstance().getAvailableIpList();
        // A null cached list becomes an empty list, so the default host still gets tried.
        if (serverIpList == null) {
            serverIpList = new ArrayList<>();
        }
        String defaultMeetingServerIp = ServerAddresses.getMeetingHost();
        // The default host goes first only when it is missing: [a, b] becomes [default, a, b],
        // while a list that already holds it keeps its order.
        if (!serverIpList.contains(defaultMeetingServerIp)) {
            serverIpList.add(0, defaultMeetingServerIp);
        }
        requestServerConfig(serverIpList);
    }
}
