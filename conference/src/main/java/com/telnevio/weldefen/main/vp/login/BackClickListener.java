/*
 * Closes the whole hosting activity, not just this fragment, when the back area of the login page
 * is tapped.
 */
package com.telnevio.weldefen.main.vp.login;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final PhoneNumberLoginFragment fragment;

    BackClickListener(PhoneNumberLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
