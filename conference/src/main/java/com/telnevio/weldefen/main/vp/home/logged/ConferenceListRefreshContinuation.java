/*
 * Finishes a load or refresh of the conference list. On failure it shows the error together with
 * the presenter's current grouped map. On success it merges the loaded id-to-state entries into
 * the presenter's state map, asks the presenter to query states for every known id, and shows the
 * regrouped list with the count of newly added conferences. In both cases the requesting flag is
 * cleared last, which lets the next request start.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.ExceptionUtils;

import java.util.Map;

/**
 * 刷新/加载会议列表任务流
 */
class ConferenceListRefreshContinuation implements Continuation<Map<String, Integer>, Void> {

    final ConferenceListPresenter presenter;

    final boolean refresh;

    final Context context;

    ConferenceListRefreshContinuation(ConferenceListPresenter presenter, Context context, boolean refresh) {
        this.presenter = presenter;
        this.context = context;
        this.refresh = refresh;
    }

    /**
     * @see Continuation#then(Task)
     */
    @Override
    public Void then(Task<Map<String, Integer>> task) throws Exception {
        if (task.isFaulted() || task.isCancelled()) {
            if (presenter.view != null) {
                presenter.view.showConferencesWithMessage(
                        ExceptionUtils.getErrorMessage(task.getError()), presenter.groupsByDate);
            }
        } else {
            Map<String, Integer> newConfStateMap = task.getResult();

            // A null result, which the load task returns for an empty page, leaves the stored
            // states unchanged but still triggers the query.
            if (CollectionUtil.isMapNotEmpty(newConfStateMap)) {
                presenter.confStates.putAll(newConfStateMap);
            }

            presenter.queryConfStates(context, presenter.confStates);

            if (presenter.view != null) {
                presenter.view.showRefreshedConferences(
                        presenter.groupsByDate, refresh, presenter.pageState.getNewCount());
            }
        }

        presenter.pageState.setRequesting(false);

        return null;
    }
}
