package com.telnevio.weldefen.main.vp.meeting.inconf.main.participant;

import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

/**
 * Passes each hand-up list change to the view together with whether the local user is host.
 */
class HandupListListener implements com.telnevio.weldefen.main.listener.ParticipantListListener {

    final ParticipantPresenterImpl presenter;

    HandupListListener(ParticipantPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onParticipantsChanged(List<ParticipantPojo> applyList) {
        if (presenter.isViewAttached()) {
            // Host status is read at every event, so a host change shows up with the next list
            // update.
            presenter.view.showHandupList(MediaSessionManager.getInstance().getConference().isHost(), applyList);
        }
    }

}
