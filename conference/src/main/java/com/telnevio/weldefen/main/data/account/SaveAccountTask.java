/*
 * Callable queued by AccountMemory.save that writes the memory's account field to AccountStorage
 * as it stands when the task runs.
 */
package com.telnevio.weldefen.main.data.account;

import java.util.concurrent.Callable;

class SaveAccountTask implements Callable<Void> {

    final AccountMemory memory;

    SaveAccountTask(AccountMemory memory) {
        this.memory = memory;
    }

    @Override
    public Void call() {
        AccountStorage.saveAccount(memory.account);
        return null;
    }
}
