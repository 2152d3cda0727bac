/*
 * Routes task callbacks into the checker: a started task becomes a progress notice, and a finished
 * one either moves on to the next task or, when abort is true, ends the run.
 */
package com.telnevio.weldefen.main.netcheck;

class CheckTaskListener implements com.telnevio.weldefen.main.netcheck.CheckStateListener {

   final NetworkChecker checker;

    CheckTaskListener(NetworkChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onTaskDone(CheckTask task) {
        checker.dispatchProgress(task);
    }

    @Override
    public void onFinished(boolean abort) {
        if(!abort) {
            checker.advanceTask();
        }else {
            checker.postCompletion();
        }
    }
}
