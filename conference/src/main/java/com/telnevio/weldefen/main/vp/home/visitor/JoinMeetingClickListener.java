/*
 * Forwards a tap to the object returned by the fragment's releasePresenters(), asking it to join a
 * meeting with the fragment's activity.
 */
package com.telnevio.weldefen.main.vp.home.visitor;

import android.view.View;

class JoinMeetingClickListener implements View.OnClickListener {
    final VisitorHomeFragment fragment;

    JoinMeetingClickListener(VisitorHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.releasePresenters().joinMeeting(fragment.getActivity());
    }
}
