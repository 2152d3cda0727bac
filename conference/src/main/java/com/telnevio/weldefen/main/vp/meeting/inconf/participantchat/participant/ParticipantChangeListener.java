/*
 * Passes participant changes from the conference layer on to the attached view. A full participant
 * list replaces what is displayed, while a change in hand-up codes refreshes only those rows,
 * using the status payload. With no view attached, both updates are dropped.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

/**
 * 与会成员发生变化监听器回调
 */
class ParticipantChangeListener implements com.telnevio.weldefen.main.listener.ParticipantChangeListener {

    final ParticipantListPresenter presenter;

    ParticipantChangeListener(ParticipantListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onParticipantsChanged(List<ParticipantPojo> participants) {
        if (presenter.isViewAttached())
            presenter.view.onParticipantListChanged(participants);
    }

    @Override
    public void onHandUpCodesChanged(List<String> participantCodes) {
        if (presenter.isViewAttached())
            presenter.view
                    .notifyParticipantItem(participantCodes, ParticipantAdapter.PAYLOAD_STATUS);
    }
}
