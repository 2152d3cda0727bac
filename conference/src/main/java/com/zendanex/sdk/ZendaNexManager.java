package com.zendanex.sdk;

import android.content.Context;

import com.zendanex.sdk.config.ServerConfig;
import com.zendanex.sdk.debug.DebugConfig;
import com.zendanex.sdk.state.ConfigHolder;

import org.zendanex.droid.Logger;
import org.zendanex.droid.lib.RoomClient;

/**
 * Entry point of the SDK: init() points the media engine at the server config held by
 * ConfigHolder, so every RoomClient signals to the address set there (read again at each join).
 */
public class ZendaNexManager {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
        RoomClient.setSignalServer(ConfigHolder.getInstance().getServerConfig());
        Logger.d("ZendaNexManager", "init");
    }

    public static Context getContext() {
        return appContext;
    }

    public static DebugConfig getDebugConfig() {
        return ConfigHolder.getInstance().getDebugConfig();
    }

    public static ServerConfig getServerConfig() {
        return ConfigHolder.getInstance().getServerConfig();
    }
}
