/*
 * Sends taps on the avatar row to the presenter, which opens the photo source sheet whether or not
 * an avatar already exists.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.view.View;

class AvatarLayoutClickListener implements View.OnClickListener {
    final PersonalInfoFragment fragment;

    AvatarLayoutClickListener(PersonalInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getPresenter().onAvatarClicked(fragment.getActivity());
    }
}
