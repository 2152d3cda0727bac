/*
 * Copies the invite id as currently displayed, trimmed, by passing it with the activity to the
 * presenter's copyInviteId.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import android.view.View;

class CopyInviteIdClickListener implements View.OnClickListener {

    final ConferenceDetailFragment fragment;

    CopyInviteIdClickListener(ConferenceDetailFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        String confInviteId = this.fragment.inviteIdText.getText().toString().trim();
        this.fragment.getPresenter().copyInviteId(this.fragment.getActivity(), confInviteId);
    }
}
