/*
 * Mirrors the personal-id switch into the fragment: opening or closing it sets usePersonalConfId
 * to match and pushes the same state back to the switch with setOpened, which the start click then
 * reads.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import android.view.View;

import com.telnevio.core.view.SwitchView;

class PersonalConfSwitchListener implements SwitchView.OnStateChangedListener {

    final CreateMeetingFragment fragment;

    PersonalConfSwitchListener(CreateMeetingFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onOpened(View button) {
        fragment.usePersonalConfId = true;
        fragment.personalConfSwitch.setOpened(true);
    }

    @Override
    public void onClosed(View button) {
        fragment.usePersonalConfId = false;
        fragment.personalConfSwitch.setOpened(false);
    }
}
