/*
 * On click, asks the fragment's presenter to open the privacy page, passing the fragment's current
 * activity.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.view.View;

class PrivacyClickListener implements View.OnClickListener {
    final AboutUsFragment fragment;

    PrivacyClickListener(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getPresenter().openPrivacy(fragment.getActivity());
    }
}
