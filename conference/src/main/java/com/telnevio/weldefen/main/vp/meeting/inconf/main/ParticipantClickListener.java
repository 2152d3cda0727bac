/*
 * Turns a tap on a participant item into a selection request by handing the participant's code to
 * the fragment's participant presenter.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

class ParticipantClickListener implements ParticipantAdapter.OnParticipantClickListener {

    final InConfMainFragment fragment;

    ParticipantClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onParticipantClick(int position, ParticipantPojo participantPojo) {
        // A null item is logged and ignored, because its code cannot be read.
        if (participantPojo == null) {
            Logger.error(fragment.tag, "onClickParticipantItem participantPojo is null>error!");
            return;
        }
        fragment.getParticipantPresenter().selectParticipant(participantPojo.getCode());
    }
}
