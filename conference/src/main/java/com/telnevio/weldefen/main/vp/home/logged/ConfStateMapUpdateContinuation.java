package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;

import java.util.Map;

import bolts.Continuation;
import bolts.Task;

class ConfStateMapUpdateContinuation
        implements Continuation<Void, Void> {

    final Map confStateMap;

    final ConferenceListPresenter presenter;

    ConfStateMapUpdateContinuation(ConferenceListPresenter presenter, Map confStateMap) {
        this.presenter = presenter;
        this.confStateMap = confStateMap;
    }

    /**
     * Runs after ConfStateUpdateCallable. When task is cancelled or faulted, it logs instead of redrawing.
     * It also skips drawing while no view is attached.
     */
    @Override
    public Void then(Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            Logger.error(presenter.tag, ExceptionUtils.getErrorMessage(task.getError()));
        } else if (presenter.view != null) {
            presenter.view.showConferences(presenter.groupsByDate);
        }
        // SaveConfStatesCallable is queued on every path, including the logging one.
        Task.call(new SaveConfStatesCallable(this), Task.BACKGROUND_EXECUTOR);
        return null;
    }

}
