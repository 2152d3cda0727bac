/*
 * Implements the presenter's view callbacks by acting directly on the login fragment's views and
 * package-visible fields; showMessage and hideLoading map to the fragment's loading dialog.
 */
package com.telnevio.weldefen.main.vp.login;

import android.text.InputFilter;

import com.telnevio.weldefen.main.util.PhoneNumberUtil;

class PhoneNumberLoginViewAdapter implements PhoneNumberLoginView {
    final PhoneNumberLoginFragment fragment;

    PhoneNumberLoginViewAdapter(PhoneNumberLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showWelcomeText(String welcome) {
        fragment.welcomeText.setText(welcome);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String msg) {
        fragment.showLoadingDialog(msg);
    }

    @Override
    public void setCountryFlag(int resId) {
        fragment.setCountryFlag(resId);
    }

    @Override
    public void setChinaNumberMode(boolean enable) {
        fragment.chinaNumberMode = enable;
        // Makes the text watcher skip formatting for the rewrite below, which formats the text
        // itself when China mode is on.
        fragment.applyFormat = false;

        if (fragment.chinaNumberMode) {
            fragment.phoneNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        } else {
            // An empty filter array removes any length limit.
            fragment.phoneNumberEditText.setFilters(new InputFilter[]{});
        }

        // Rewrites the current number so it takes the new mode's format and refreshes the login
        // button, then shows the keyboard again.
        fragment.setPhoneNumberText(PhoneNumberUtil.getPhoneText(
                        true, fragment.phoneNumberEditText));
        fragment.showKeyboard(fragment.phoneNumberEditText, fragment.getActivity());
    }

    @Override
    public void setCountryCodeText(String countryCodeText) {
        fragment.setCountryCodeText(countryCodeText);
    }


}
