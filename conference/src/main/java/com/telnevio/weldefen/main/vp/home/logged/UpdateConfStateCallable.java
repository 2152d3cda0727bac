/*
 * Sets a new state on the conference with the given id inside the presenter's grouped map and
 * returns its flat row position, counting conferences across groups in map order. If no conference
 * matches, the return equals the total number of conferences. Only the grouped map's objects are
 * changed; the state map is not touched.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 会议状态修改任务
 */
class UpdateConfStateCallable implements Callable<Integer> {

    final String confId;

    final int state;

    final ConferenceListPresenter presenter;

    UpdateConfStateCallable(ConferenceListPresenter presenter, String confId, int state) {
        this.presenter = presenter;
        this.confId = confId;
        this.state = state;
    }

    /**
     * @see Callable#call()
     */
    @Override
    public Integer call() throws Exception {
        int position = 0;

        // 刷新集合中的ConferencePojo
        Iterator<Map.Entry<ConferenceGroup, List<ConferencePojo>>> iterator = presenter.groupsByDate.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<ConferenceGroup, List<ConferencePojo>> entry = iterator.next();

            List<ConferencePojo> pojoList = entry.getValue();

            for (ConferencePojo pojo : pojoList) {
                String currentConfId = pojo.getConfId();

                // Example: with groups of 2 and 3 conferences and a match at the second conference
                // of the second group, the return is 2 + 1 = 3. Only the first match is updated.
                if (confId.equals(currentConfId)) {
                    pojo.setConfState(state);
                    return position;
                }

                position++;
            }
        }

        return position;
    }
}
