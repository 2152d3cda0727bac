/*
 * Holds the signaling server settings: an address, a secure flag and an enabled flag, which
 * chained setters fill in and getters read back. Each setter returns this, so calls can be chained
 * in any order.
 */
package com.zendanex.sdk.config;

import android.text.TextUtils;

public class ServerConfig implements org.zendanex.droid.lib.SignalServer {

    private String serverAddress;

    private boolean secure;

    /**
     * Like secure, this reads false until its setter is called with true.
     */
    private boolean enabled;


    public ServerConfig setServerAddress(String serverAddress ) {
        this.serverAddress = serverAddress;
        return this;
    }

    public ServerConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getServerAddress() {
        // A null or empty address falls back to a built-in default server, so this never returns
        // empty.
        if(TextUtils.isEmpty(serverAddress)){
            return "media.meeting.example/server-zendanex";//使用我们的线上服务器
        }
        return serverAddress;
    }

    public ServerConfig setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSecure() {
        return secure;
    }
}
