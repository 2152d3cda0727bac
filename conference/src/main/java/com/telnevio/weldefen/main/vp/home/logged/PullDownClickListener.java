/*
 * Click handler that, on each click, passes the fragment's activity to onTitleBackClick on the
 * object returned by fragment.releasePresenters().
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.view.View;

class PullDownClickListener implements View.OnClickListener {
    final LoggedHomeFragment fragment;

    PullDownClickListener(LoggedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.releasePresenters().onTitleBackClick(fragment.getActivity());
    }
}
