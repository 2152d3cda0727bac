/*
 * Click listener that finishes the ParticipantChatActivity it was built with, closing that page
 * when tapped.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ParticipantChatActivity activity;

    BackClickListener(ParticipantChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
