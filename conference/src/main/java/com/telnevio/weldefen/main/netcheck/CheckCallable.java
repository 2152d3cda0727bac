/*
 * Background job that runs the checker's task at taskIndex, reading the index only when call()
 * starts, and returns nothing.
 */
package com.telnevio.weldefen.main.netcheck;

import java.util.concurrent.Callable;

class CheckCallable implements Callable<Void> {

   final NetworkChecker checker;

    CheckCallable(NetworkChecker checker) {
        this.checker = checker;
    }

    @Override
    public Void call() {
        checker.tasks.get(checker.taskIndex).execute();
        return null;
    }
}
