/*
 * On click, asks the fragment's presenter to check for a newer version, passing the fragment's
 * current activity.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.view.View;

class CheckVersionClickListener implements View.OnClickListener {

    final AboutUsFragment fragment;

    CheckVersionClickListener(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getPresenter().checkVersion(fragment.getActivity());
    }
}
