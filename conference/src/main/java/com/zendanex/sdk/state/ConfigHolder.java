/*
 * Process-wide holder of the debug and server configuration, reached through a lazily created
 * singleton. Each getter creates its config on first use and then returns that same object, so
 * callers edit the shared instance in place.
 */
package com.zendanex.sdk.state;

import com.zendanex.sdk.config.ServerConfig;
import com.zendanex.sdk.debug.DebugConfig;

/**
 * Description: 持有会议场景需要配置的参数体：日志控制，服务器地址配置
 */
public class ConfigHolder {

    private static ConfigHolder instance;

    private DebugConfig debugConfig;

    private ServerConfig serverConfig;

    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * holders.
     */
    public static ConfigHolder getInstance() {
        if (instance == null) {
            synchronized (ConfigHolder.class) {
                if (instance == null) {
                    instance = new ConfigHolder();
                }
            }
        }
        return instance;
    }

    public DebugConfig getDebugConfig() {
        if(debugConfig == null){
            debugConfig = new DebugConfig();
        }
        return debugConfig;
    }

    public ServerConfig getServerConfig() {
        if(serverConfig == null){
            serverConfig = new ServerConfig();
        }
        return serverConfig;
    }
}
