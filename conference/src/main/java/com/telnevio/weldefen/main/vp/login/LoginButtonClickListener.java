/*
 * Handles the login button: hides the keyboard, then hands the typed number, the country code
 * label and the fragment's login parameters to the presenter, which validates them and sends the
 * code request.
 */
package com.telnevio.weldefen.main.vp.login;

import android.view.View;

import com.telnevio.weldefen.main.util.PhoneNumberUtil;

class LoginButtonClickListener implements View.OnClickListener {
    final PhoneNumberLoginFragment fragment;

    LoginButtonClickListener(PhoneNumberLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideKeyboardCompat();

        // The country code label was set by the presenter as a plus sign followed by the area
        // number.
        fragment.getPresenter().loginWithPhoneNumber(fragment.getActivity(),
                PhoneNumberUtil.getPhoneText(
                        true, fragment.phoneNumberEditText),
                PhoneNumberUtil.getTextSkipFirst(fragment.countryCodeText), fragment.loginParams);
    }
}
