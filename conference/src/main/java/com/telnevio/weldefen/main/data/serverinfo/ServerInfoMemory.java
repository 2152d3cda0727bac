/*
 * Keeps one process-wide copy of the server address set, read lazily from the disk cache and
 * replaced by saveServers. Every getter goes through loadServers, which reads the cache at most
 * once until reset. When nothing usable is cached it falls back to an empty Servers, whose getters
 * return built-in default addresses, so callers never get a null set. Writing to disk runs on a
 * background thread through ServersSaveTask, which reads the servers field of this instance.
 */
package com.telnevio.weldefen.main.data.serverinfo;

import bolts.Task;

import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.ExceptionUtils;

import java.util.List;

/**
 * 服务器内存实例
 */
public class ServerInfoMemory {

    private static final String TAG = "ServerInfoMemory";

    /**
     * Package-private so ServersSaveTask can read the current set when it runs.
     */
    ServersConfig.Servers servers;
    private boolean loaded = false;
    private static ServerInfoMemory instance;

    public static ServerInfoMemory getInstance() {
        if (instance == null) {
            synchronized (ServerInfoMemory.class) {
                if (instance == null) {
                    instance = new ServerInfoMemory();
                }
            }
        }
        return instance;
    }

    /**
     * 首先从缓存中加载,如果加载不到从默认的地址加载
     * @return servers
     */
    private ServersConfig.Servers loadServers() {
        if (!loaded) {
            try {
                //load from cache
                servers = ServersCache.load();
            } catch (Exception ex) {
                Logger.e(TAG, ExceptionUtils.getStackTrace(ex));
            }
            // Set even when the cache read threw or returned nothing, so the cache is not read
            // again until reset is called.
            loaded = true;
        }
        if (servers == null) {
            servers = new ServersConfig.Servers();
        }
        return servers;
    }

    public List<String> getAvailableIpList() {
        return loadServers().getAvailable_ip_list();
    }

    public void saveServers(ServersConfig.Servers servers, boolean save) {
        if (servers == null) {
            Logger.e(TAG, "saveServerInfo servers is null>error!");
            return;
        }
        this.servers = servers;
        // With save false, the new set lives only in memory and is gone after reset or a process
        // restart.
        if (save) {
            saveAsync();
        }
    }

    public String getMediaService() {
        return loadServers().getSdk_media_service();
    }

    public String getWebFileServer() {
        return loadServers().getWeb_file_server();
    }

    public String getWebServer() {
        return loadServers().getWeb_server();
    }

    public void reset() {
        // Clearing both fields makes the next getter read the disk cache again.
        servers = null;
        loaded = false;
    }

    public void saveAsync() {
        Task.call(new ServersSaveTask(this), Task.BACKGROUND_EXECUTOR);

    }

}
