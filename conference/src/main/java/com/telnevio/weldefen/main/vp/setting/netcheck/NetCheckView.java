/*
 * Declares the screen updates a network-check presenter makes: step text and progress while checks
 * run, then result rows, an icon and titles once they finish.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import com.telnevio.core.base.BaseView;

/**
 * Color arguments are resolved color values, not resource ids. setResultIcon takes a drawable
 * resource id.
 */
public interface NetCheckView extends BaseView {
    void setStepText(String text);

    /**
     * Receives null when the running task is none of the four known types.
     */
    void setDescription(String text);

    void setResultIcon(int resId);

    void setSubTitle(String text);

    void setResultTitle(String title);

    void setStartButtonProgress(boolean isProgress);

    void setCheckingLayoutVisible(boolean isShow);


    void setPermissionResult(String result, int color);

    void setConnectedResult(String result, int color);

    void setPingResult(String result, int color);

    void setDnsResult(String result, int color);

    void onAllTasksFinished();

    /**
     * Called only after task set-up succeeds with at least one task, and before the check starts.
     */
    void onTasksInitialized(int taskCount);

    void setProgress(float progress);
}
