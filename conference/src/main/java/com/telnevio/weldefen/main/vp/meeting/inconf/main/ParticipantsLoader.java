/*
 * Runnable that asks the controller to submit a video pause/resume request for the participant
 * RecyclerView. It uses the session's in-memory participant list and the handler's delayMillis,
 * and does nothing while the controller is null.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.conference.handler.VideoPauseResumeHandler;

class ParticipantsLoader implements Runnable {

    final InConfMainFragment fragment;

    ParticipantsLoader(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.controller != null) {
            fragment.controller.submitVideoPauseResumeRequest(fragment.participantRecyclerView,
                    MediaSessionManager.getInstance().getSession().getParticipantListFromMemory(),
                    VideoPauseResumeHandler.delayMillis);
        }
    }
}
