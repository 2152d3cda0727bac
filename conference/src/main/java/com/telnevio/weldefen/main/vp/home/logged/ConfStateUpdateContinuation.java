/*
 * Runs after a conference state change task and refreshes the view. A faulted or cancelled task
 * shows its error message; otherwise the presenter's date-grouped map is shown at the flat row
 * position the task returned. Nothing is shown while the presenter has no view attached.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.core.utils.ExceptionUtils;

/**
 * 会议状态修改后界面刷新任务流
 */
class ConfStateUpdateContinuation implements Continuation<Integer, Void> {

    final ConferenceListPresenter presenter;

    ConfStateUpdateContinuation(ConferenceListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * @see Continuation#then(Task)
     */
    @Override
    public Void then(Task<Integer> task) throws Exception {
        if (task.isFaulted() || task.isCancelled()) {
            if (presenter.view != null) {
                presenter.view.showError(ExceptionUtils.getErrorMessage(task.getError()));
            }
        } else {
            if (presenter.view != null) {
                presenter.view.showConferencesAt(presenter.groupsByDate, task.getResult());
            }
        }

        return null;
    }
}
