/*
 * Click handler that, on each click, asks the object returned by fragment.releasePresenters() to
 * create a meeting with the fragment's activity.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.view.View;

class ConfStateClickListener implements View.OnClickListener {
    final LoggedHomeFragment fragment;

    ConfStateClickListener(LoggedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.releasePresenters().createMeeting(fragment.getActivity());
    }
}
