/*
 * Click listener for the mute-everyone control. It keeps the operate presenter, and its onClick
 * takes no action.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

class MuteEveryoneClickListener implements View.OnClickListener {

    final OperatePresenter presenter;

    MuteEveryoneClickListener(OperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {

    }


}
