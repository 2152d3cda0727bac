/*
 * Click listener that keeps the join-meeting presenter passed in at construction, for use when its
 * click fires.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import android.view.View;

class DialogOkClickListener implements View.OnClickListener {
    private final JoinMeetingPresenter presenter;

    DialogOkClickListener(JoinMeetingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {

    }
}
