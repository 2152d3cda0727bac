/*
 * Passes the integer result of the preceding task to the view's showConferenceCount, but only
 * while the presenter holds a view.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import bolts.Continuation;
import bolts.Task;

/**
 * 会议总数获取任务流
 */
class ConferenceCountContinuation implements Continuation<Integer, Void> {

    final ConferenceListPresenter presenter;

    ConferenceCountContinuation(ConferenceListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * @see Continuation#then(Task)
     */
    @Override
    public Void then(Task<Integer> task) throws Exception {
        if (presenter.view != null) {
            // The result is unboxed to an int, so the task must end with a non-null result.
            presenter.view.showConferenceCount(task.getResult());
        }

        return null;
    }
}
