/*
 * Callable that writes the ServerInfoMemory's servers field to the disk cache, reading the field
 * when run, not when created.
 */
package com.telnevio.weldefen.main.data.serverinfo;

import java.util.concurrent.Callable;

class ServersSaveTask implements Callable<Void> {
    final ServerInfoMemory memory;

    ServersSaveTask(ServerInfoMemory memory) {
        this.memory = memory;
    }

    @Override
    public Void call() {
        ServersCache.save(memory.servers);
        return null;
    }
}
