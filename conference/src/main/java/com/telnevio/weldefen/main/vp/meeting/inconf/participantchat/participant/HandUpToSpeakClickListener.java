/*
 * Click listener for the hand-up-to-speak control. It keeps the operate presenter, and its onClick
 * takes no action.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

class HandUpToSpeakClickListener implements View.OnClickListener {

    final OperatePresenter presenter;

    HandUpToSpeakClickListener(OperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {

    }

}
