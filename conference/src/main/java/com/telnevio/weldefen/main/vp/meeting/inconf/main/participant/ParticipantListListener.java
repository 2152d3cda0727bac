/*
 * Forwards participant-list and hand-up changes to the participant presenter's view, dropping each
 * update while no view is attached.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.participant;

import com.telnevio.weldefen.main.listener.ParticipantChangeListener;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.ParticipantAdapter;

import java.util.List;

class ParticipantListListener implements ParticipantChangeListener {

    final ParticipantPresenterImpl presenter;

    ParticipantListListener(ParticipantPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onParticipantsChanged(List<ParticipantPojo> newParticipants) {
        if (presenter.isViewAttached()) {
            presenter.view.showParticipantList(newParticipants);
        }
    }

    @Override
    public void onHandUpCodesChanged(List<String> newHandUpCodes) {
        if (presenter.isViewAttached()) {
            // Hand-up changes reach the view only as a list of codes tagged with
            // ParticipantAdapter.payloadSelect, not as full participant objects.
            presenter.view.showParticipantIds(newHandUpCodes, ParticipantAdapter.payloadSelect);
        }
    }

}
