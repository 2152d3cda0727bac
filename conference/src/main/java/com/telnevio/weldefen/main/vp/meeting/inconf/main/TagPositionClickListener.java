/*
 * On taps of the mute button, reads an int position from the button's tag and passes it, with the
 * host activity, to the controller's audio-switch handler after the fast-click guard.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class TagPositionClickListener implements View.OnClickListener {

    final InConfMainFragment fragment;

    TagPositionClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        Object tag = fragment.muteButton.getTag();
        int position = 0;
        // A missing or non-Integer tag falls back to position 0.
        if (tag != null && tag instanceof Integer) {
            position = (int) tag;
        }
        fragment.getController().clickSwitchAudioButton(fragment.getActivity(),
                position);
    }
}
