/*
 * Click listener that holds an InConfPresenter reference but has an empty onClick body, so clicks
 * on it have no effect.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final InConfPresenter presenter;

    NoOpClickListener(InConfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
    }
}
