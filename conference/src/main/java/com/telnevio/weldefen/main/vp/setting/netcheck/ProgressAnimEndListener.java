/*
 * Marks a check task ready once its slice of the progress bar finishes animating, linking the step
 * animation to the task through setReady.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.telnevio.weldefen.main.netcheck.CheckTask;

class ProgressAnimEndListener extends AnimatorListenerAdapter {

    final NetCheckPresenter presenter;
    final CheckTask task;

    ProgressAnimEndListener(NetCheckPresenter presenter, CheckTask task) {
        this.presenter = presenter;
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 动画结束，通知任务完成
        if (task != null) {
            task.setReady(true);
        }
    }
}
