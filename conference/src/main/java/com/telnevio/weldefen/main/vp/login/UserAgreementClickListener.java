/*
 * Opens the user agreement web address in BrowserActivity through the presenter when the agreement
 * link is tapped.
 */
package com.telnevio.weldefen.main.vp.login;

import android.view.View;

class UserAgreementClickListener implements View.OnClickListener {
    final PhoneNumberLoginFragment fragment;

    UserAgreementClickListener(PhoneNumberLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getPresenter().openUserAgreement(fragment.getActivity());
    }
}
