/*
 * Reads a position from the speaker button's tag and passes it, with the host activity, to the
 * controller's voice-state switch after the fast-click guard.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class TagPositionMenuClickListener implements View.OnClickListener {

    final InConfMainFragment fragment;

    TagPositionMenuClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        Object tag = fragment.speakerButton.getTag();
        int position = 0;
        // The position stays 0 when the tag is absent or not an Integer.
        if (tag != null && tag instanceof Integer) {
            position = (int) tag;
        }
        fragment.getController().switchVoiceStateWithOldState(fragment.getActivity(),
                position);
    }
}
