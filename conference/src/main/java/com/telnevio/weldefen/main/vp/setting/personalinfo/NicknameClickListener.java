/*
 * Forwards a tap on the nickname row to the fragment's lazily created presenter, passing the
 * fragment's activity, from which the editor starts.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.view.View;

/**
 * Opens nickname editing, seeded with the account's getUsername value.
 */
class NicknameClickListener implements View.OnClickListener {
    final PersonalInfoFragment fragment;

    NicknameClickListener(PersonalInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getPresenter().onNicknameClicked(fragment.getActivity());
    }
}
