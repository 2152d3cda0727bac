package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.Logger;

/**
 * Cancel button of the hand-up dialog: the dialog closes itself, nothing is sent.
 */
class CancelClickListener implements View.OnClickListener {
    final InConfPresenter presenter;

    CancelClickListener(InConfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        Logger.info(presenter.tag, "handUpToSpeak cancel");
    }
}
