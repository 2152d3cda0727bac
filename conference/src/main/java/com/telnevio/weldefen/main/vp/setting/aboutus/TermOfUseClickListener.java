/*
 * On click, asks the fragment's presenter to open the terms of use, passing the fragment's current
 * activity.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.view.View;

class TermOfUseClickListener implements View.OnClickListener {

    final AboutUsFragment fragment;

    TermOfUseClickListener(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getPresenter().openTermOfUse(fragment.getActivity());
    }
}
