/*
 * Applies a fetched server config. When the body and its servers are both present, it saves them
 * to ServerInfoMemory. It then rebuilds the primary or secondary Retrofit base URL only when the
 * matching address is non-empty and differs from the old one. Last, it calls
 * ZendaNexFacade.updateGlobalConfig. A null body or null servers does nothing.
 */
package com.telnevio.weldefen.main.module.net.api.config;

import android.text.TextUtils;

import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServersConfig;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import java.util.concurrent.Callable;

import retrofit2.Response;

class ServerConfigApplyTask implements Callable<Object> {

    final ServerConfigCallback callback;
    final Response response;

    ServerConfigApplyTask(ServerConfigCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public Object call() {
        ServersConfig serversConfig = (ServersConfig) response.body();
        if (serversConfig != null && serversConfig.getServers() != null) {
            ServersConfig.Servers servers = serversConfig.getServers();

            String newWebServer = servers.getWeb_server();
            String newWebFileServer = servers.getWeb_file_server();

            // The old addresses must be read before saveServers. Reading them afterwards would
            // compare the new values with themselves, and no URL would ever be refreshed.
            String oldWebServer = ServerInfoMemory.getInstance().getWebServer();
            String oldWebFileServer = ServerInfoMemory.getInstance().getWebFileServer();

            ServerInfoMemory.getInstance().saveServers(servers, true);

            // 服务器地址变化时刷新对应的请求地址
            if (!TextUtils.isEmpty(newWebServer) && !newWebServer.equals(oldWebServer)) {
                ServiceFactory.refreshPrimaryUrl();
            }
            if (!TextUtils.isEmpty(newWebFileServer) && !newWebFileServer.equals(oldWebFileServer)) {
                ServiceFactory.refreshSecondaryUrl();
            }

            // This runs on every applied config, whether or not any address changed.
            ZendaNexFacade.updateGlobalConfig();
        }
        return null;
    }
}
