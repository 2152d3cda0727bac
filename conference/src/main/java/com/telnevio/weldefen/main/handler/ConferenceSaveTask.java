/*
 * The background step of ConferenceHandler.saveConference. It marks the conference as processing,
 * copies the sponsor into the host fields, then saves the conference through ConferenceBizImpl.
 * The caller's pojo is changed in place before the write.
 */
package com.telnevio.weldefen.main.handler;

import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.db.BizFactory;
import com.telnevio.weldefen.main.db.biz.api.ConferenceBiz;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;

import java.util.concurrent.Callable;

final class ConferenceSaveTask implements Callable<Void> {

    final  ConferencePojo pojo;

    ConferenceSaveTask(ConferencePojo pojo) {
        this.pojo = pojo;
    }

    @Override
    public Void call() {
        pojo.setConfState(ConferencePojo.CONF_STATE_PROCESSING);
        pojo.setConfHostCode(pojo.getConfSponsorCode());
        pojo.setConfHostName(pojo.getConfSponsorName());

        // If BizFactory cannot build the Biz and returns null, the insert call throws and the
        // Bolts task ends faulted.
        ConferenceBiz biz = BizFactory.getBizImpl(ConferenceBizImpl.class);
        biz.insert(pojo);
        return null;
    }

}
