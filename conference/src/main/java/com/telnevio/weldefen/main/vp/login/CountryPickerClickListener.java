/*
 * Opens the country selection screen when the country code area is tapped; the login fragment
 * applies any CountryEvent it later receives.
 */
package com.telnevio.weldefen.main.vp.login;

import android.view.View;

import com.telnevio.weldefen.main.vp.country.CountrySelectActivity;

class CountryPickerClickListener implements View.OnClickListener {
    final PhoneNumberLoginFragment fragment;

    CountryPickerClickListener(PhoneNumberLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CountrySelectActivity.launch(fragment.getActivity());
    }
}
