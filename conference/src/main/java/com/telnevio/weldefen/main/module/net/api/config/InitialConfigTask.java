/*
 * Runs ServerIpLoader.initServerConfig and returns null; startLoop hands this Callable to the
 * background executor.
 */
package com.telnevio.weldefen.main.module.net.api.config;

import java.util.concurrent.Callable;

final class InitialConfigTask implements Callable<Void> {


    @Override
    public Void call() {
        ServerIpLoader.initServerConfig();
        return null;
    }
}
