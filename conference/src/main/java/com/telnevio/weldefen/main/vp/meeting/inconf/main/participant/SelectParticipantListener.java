/*
 * Passes each change to a single participant to the participant view as the selected participant,
 * and drops the change while the presenter has no attached view.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.participant;

import com.telnevio.weldefen.main.listener.ParticipantListener;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

class SelectParticipantListener implements ParticipantListener {

    final ParticipantPresenterImpl presenter;

    SelectParticipantListener(ParticipantPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onParticipantChanged(ParticipantPojo participant) {
        if (presenter.isViewAttached()) {
            presenter.view.showSelectedParticipant(participant);
        }
    }

}
