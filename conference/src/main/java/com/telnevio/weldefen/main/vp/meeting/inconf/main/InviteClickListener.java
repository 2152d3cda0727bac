/*
 * Forwards taps on the invite button to the controller, passing the fragment's host activity as
 * the Context.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;
import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class InviteClickListener implements View.OnClickListener {

    final InConfMainFragment fragment;

    InviteClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Uses the throttle variant that takes an explicit 1000 argument instead of the plain
        // isFastClick check used by the other buttons.
        if (ClickUtils.isFastClickWithin(1000)) return;
        fragment.getController().clickConfInviteButton((Context) fragment.getActivity());
    }
}
