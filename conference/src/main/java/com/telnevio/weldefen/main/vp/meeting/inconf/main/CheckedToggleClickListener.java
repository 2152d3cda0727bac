/*
 * Handles taps on the fragment's video button: after the fast-click guard it passes the button's
 * current checked state to the controller, which switches video based on that old state.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class CheckedToggleClickListener implements View.OnClickListener {

    final InConfMainFragment fragment;

    CheckedToggleClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        fragment.getController().switchVideoEnableWithOldEnable(
                fragment.videoOpenButton.getChecked());
    }
}
