/*
 * Receives a progress notice for each task and, when a run ends, the full task list.
 */
package com.telnevio.weldefen.main.netcheck;

import java.util.List;

public interface CheckListener {
    void onProgress(int current, int total, CheckTask task);
    void onTasksLoaded(List<CheckTask> taskList);
}
