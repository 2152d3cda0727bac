/*
 * Forwards taps on the participants button, after the fast-click guard, to the controller together
 * with the host activity and this fragment's child fragment manager.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class ParticipantsMenuClickListener implements View.OnClickListener {

    final InConfMainFragment fragment;

    ParticipantsMenuClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        fragment.getController().clickParticipantButton(fragment.getActivity(),
                fragment.getChildFragmentManager());
    }
}
