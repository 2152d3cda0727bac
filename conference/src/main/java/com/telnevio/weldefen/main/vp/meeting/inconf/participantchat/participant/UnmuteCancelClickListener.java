/*
 * Negative button of the unmute-everyone dialog; its click handler is empty, so pressing it runs
 * no code of its own.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

class UnmuteCancelClickListener implements View.OnClickListener {
    final OperatePresenter presenter;

    UnmuteCancelClickListener(OperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {

    }
}
