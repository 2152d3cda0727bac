/*
 * Click listener that sends every click straight to the fragment's interceptBack, with no
 * fast-click guard.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final InConfMainFragment fragment;

    RefreshClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.interceptBack();
    }
}
