/*
 * Background step that merges freshly fetched conference states into the presenter's cached data.
 * It walks every ConferencePojo in presenter.groupsByDate and sets the state on each one whose id
 * appears in confStateMap. It then copies the whole map into presenter.confStates, so later
 * refreshConfState calls query those ids again. updateConfState runs it on the list executor
 * before its UI continuation.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class ConfStateUpdateCallable
        implements Callable<Void> {

    final Map confStateMap;

    final ConferenceListPresenter presenter;

    ConfStateUpdateCallable(ConferenceListPresenter presenter, Map confStateMap) {
        this.presenter = presenter;
        this.confStateMap = confStateMap;
    }

    @Override
    public Void call() {

        for (Iterator i = presenter.groupsByDate.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            List<ConferencePojo> conferencePojos = (List<ConferencePojo>) entry.getValue();
            for (ConferencePojo conferencePojo : conferencePojos) {
                String confInviteId = conferencePojo.getConfId();

                if (confStateMap.containsKey(confInviteId)) {
                    int confState = (Integer) confStateMap.get(confInviteId);
                    // Unknown states never overwrite a pojo's current state, though they still
                    // land in confStates below. Each map value must be a non-null Integer for the
                    // unboxing above.
                    if (confState != ConferencePojo.CONF_STATE_UNKNOWN) {
                        conferencePojo.setConfState(confState);
                    }
                }
            }
        }
        if (CollectionUtil.isMapNotEmpty(confStateMap)) {
            presenter.confStates.putAll(confStateMap);
        }
        return null;
    }

}
