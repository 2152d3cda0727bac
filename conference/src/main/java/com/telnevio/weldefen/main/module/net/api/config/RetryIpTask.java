/*
 * Repeats the server config request, using the ip list kept by the given callback and whatever
 * ipIndex ServerIpLoader holds at that moment.
 */
package com.telnevio.weldefen.main.module.net.api.config;

import java.util.concurrent.Callable;

class RetryIpTask implements Callable<Object> {

    final ServerConfigCallback callback;

    RetryIpTask(ServerConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object call() {
        ServerIpLoader.requestServerConfig(callback.ipList);
        return null;
    }
}
