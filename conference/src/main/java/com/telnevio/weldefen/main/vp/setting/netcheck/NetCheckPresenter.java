/*
 * Runs the check steps and turns their progress into view updates. startCheck prepares the
 * NetworkChecker, splits the progress bar into equal slices and starts the checker. The checker
 * then reports to NetCheckTaskCallback, which calls startTaskAnimation for each step. Each step
 * animates its own slice of the bar, and when that animation ends the task is marked ready.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import android.animation.ValueAnimator;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.netcheck.CheckTask;
import com.telnevio.weldefen.main.netcheck.NetworkChecker;

/**
 * <p>检测步骤<br>
 *  检测权限<br>
 *  检测网络连接<br>
 *  检测服务器连接<br>
 *  检测DNS<br>
 * </p>
 */

public class NetCheckPresenter extends BasePresenter<NetCheckView> implements NetCheckPresenterContract {
    /**
     * 每个步骤的长度百分比
     */
    private float stepWidth;
    /**
     * 任务管理类
     */
    private NetworkChecker taskManager;

    public NetCheckPresenter(NetCheckView view) {
        super(view);
    }

    /**
     * 开始任务进度条动画
     */
    void startTaskAnimation(int index, CheckTask task) {
        // With 4 tasks stepWidth is 0.25, so index 2 animates from 0.5 to 0.75 over 500 ms.
        float progressFrom = index * stepWidth;
        float progressTo = progressFrom + stepWidth;
        ValueAnimator animator = ValueAnimator.ofFloat(progressFrom, progressTo);
        animator.setDuration(500);
        // The end listener calls setReady(true) on the task, and the update listener passes each
        // animated value to the view.
        animator.addListener(new ProgressAnimEndListener(this, task));
        animator.addUpdateListener(new ProgressUpdateListener(this));
        animator.start();
    }

    /**
     * Created once, with the listener attached before any use, so the checker's callbacks reach
     * NetCheckTaskCallback.
     */
    private NetworkChecker getTaskManager() {
        if (taskManager == null) {
            taskManager = new NetworkChecker();
            taskManager.setListener(new NetCheckTaskCallback(this));
        }
        return taskManager;
    }

    public void startCheck() {
        Logger.debug(tag, "clickStartCheckButton()");
        // 检测初始化
        boolean isInitSuccess = getTaskManager().initTasks();
        // A failed init, or a task count of zero, ends the run before the view changes, so the
        // start button stays clickable.
        if (!isInitSuccess) {
            Logger.error(tag, "clickStartCheckButton() isInitSuccess is false>error!");
            return;
        }

        int taskCount = getTaskManager().getTaskCount();
        if (taskCount == 0) {
            Logger.error(tag, "clickStartCheckButton() taskCount is 0>error!");
            return;
        }

        // stepWidth must be set before startCheck, because each step animation reads it. Checking
        // for zero first keeps this division from yielding infinity.
        stepWidth = 1f / taskCount;
        // 需要设置初始化成功，为启动检测做准备
        if (isViewAttached()) {
            // Turns the spinner on and locks the start button.
            view.onTasksInitialized(taskCount);
        }

        getTaskManager().startCheck();
    }

    /**
     * Resets the page to how it looks at the start; the recheck button calls this too.
     */
    public void showInitialState() {
        if (isViewAttached()) {
            view.setStepText(getString(R.string.network_detection));
            view.setDescription(getString(R.string.please_click_to_start_testing));
            view.setStartButtonProgress(false);
            view.setCheckingLayoutVisible(true);
            view.setProgress(0f);
        }
    }

    /**
     * Releases only if the checker was created. The field is kept, not cleared.
     */
    public void releaseTaskManager() {
        Logger.debug(tag, "release");
        if (taskManager != null) {
            taskManager.release();
        }
    }
}
