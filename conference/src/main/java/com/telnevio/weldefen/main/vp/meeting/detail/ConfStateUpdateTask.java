/*
 * Background job that hands the full conference-id-to-state map to the conference business layer's
 * updateConfState, so the database write runs off the thread that received the reply. It returns
 * null, as Callable<Void> requires.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import com.telnevio.weldefen.main.db.BizFactory;
import com.telnevio.weldefen.main.db.biz.api.ConferenceBiz;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;

import java.util.Map;
import java.util.concurrent.Callable;

class ConfStateUpdateTask implements Callable<Void> {

    final ConfStateCallback confStateCallback;
    final Map stateMap;

    ConfStateUpdateTask(ConfStateCallback confStateCallback, Map stateMap) {
        this.confStateCallback = confStateCallback;
        this.stateMap = stateMap;
    }

    @Override
    public Void call() {
        ((ConferenceBiz) BizFactory.getBizImpl(ConferenceBizImpl.class)).updateConfState(stateMap);
        return null;
    }
}
