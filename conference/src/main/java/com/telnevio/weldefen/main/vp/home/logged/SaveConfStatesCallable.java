/*
 * Writes the state map held by a ConfStateMapUpdateContinuation to the database through the
 * conference business layer. The map is read from the request when call runs, not at construction,
 * so its contents at that moment are what gets saved.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.weldefen.main.db.BizFactory;
import com.telnevio.weldefen.main.db.biz.api.ConferenceBiz;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;

import java.util.concurrent.Callable;

/**
 * 将会议状态写入数据库的任务
 */
class SaveConfStatesCallable implements Callable<Void> {

    final ConfStateMapUpdateContinuation request;

    SaveConfStatesCallable(ConfStateMapUpdateContinuation request) {
        this.request = request;
    }

    /**
     * @see Callable#call()
     */
    @Override
    public Void call() throws Exception {
        ConferenceBiz conferenceBiz = (ConferenceBiz) BizFactory.getBizImpl(ConferenceBizImpl.class);
        conferenceBiz.updateConfState(request.confStateMap);

        return null;
    }
}
