/*
 * Reformats the phone number as it is typed in China number mode and keeps the login button state
 * in step with the text.
 */
package com.telnevio.weldefen.main.vp.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.blankj.utilcode.util.StringUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.util.PhoneNumberUtil;

class PhoneNumberTextWatcher implements TextWatcher {
    final PhoneNumberLoginFragment fragment;

    PhoneNumberTextWatcher(PhoneNumberLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (fragment.applyFormat && fragment.chinaNumberMode) {
            String formatted = PhoneNumberUtil.formatPhoneNum(s.toString());
            Logger.d(fragment.tag, "onTextChanged str :" + formatted);
            // Writing only a non-empty result that differs from the current text keeps an already
            // formatted number from being set again.
            if (!StringUtils.isEmpty(formatted) && !formatted.equals(s.toString())) {
                PhoneNumberUtil.setPhoneText(formatted, fragment.phoneNumberEditText);
            }
        }
        fragment.updateLoginButton();
        // Re-arms formatting after a change the adapter asked to skip.
        fragment.applyFormat = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
