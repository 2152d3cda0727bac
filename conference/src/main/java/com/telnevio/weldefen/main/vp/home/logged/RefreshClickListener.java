/*
 * Click handler that calls joinMeeting with the fragment's activity on the object returned by
 * fragment.releasePresenters().
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final LoggedHomeFragment fragment;

    RefreshClickListener(LoggedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.releasePresenters().joinMeeting(fragment.getActivity());
    }
}
