package com.telnevio.weldefen.main.vp.meeting.inconf.main;

/**
 * Contract of the in-conference main page: the participant part is the participant presenter's
 * own view type, so the main page's listener can be handed to ParticipantPresenterImpl.
 */
public interface InConfMainContract {

    interface ParticipantView extends com.telnevio.weldefen.main.vp.meeting.inconf.main.participant.ParticipantView {
    }
}
