/*
 * Starts autoJoinMeeting with the trimmed invite id taken from the displayed text rather than from
 * the fragment's pojo.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import android.view.View;

class JoinConferenceClickListener implements View.OnClickListener {

    final ConferenceDetailFragment fragment;

    JoinConferenceClickListener(ConferenceDetailFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        String confInviteId = this.fragment.inviteIdText.getText().toString().trim();
        this.fragment.getPresenter().autoJoinMeeting(confInviteId);
    }
}
