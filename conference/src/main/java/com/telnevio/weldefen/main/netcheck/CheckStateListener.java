package com.telnevio.weldefen.main.netcheck;

/**
 * Callbacks from a CheckTask to the runner that drives it.
 */
public interface CheckStateListener {
    /**
     * Called at the start of execute, before the task's own work.
     */
    void onTaskDone(CheckTask task);
    // abort: true ends the whole check, false moves on to the next task
    void onFinished(boolean abort);
}
