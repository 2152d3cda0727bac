/*
 * Click handler for the resend link. It asks the presenter to send a new SMS code to the phone
 * number and country code from the fragment's login parameters.
 */
package com.telnevio.weldefen.main.vp.verify;

import android.view.View;

import com.telnevio.core.utils.Logger;

class ResendClickListener implements View.OnClickListener {
    final VerifyCodeFragment fragment;

    ResendClickListener(VerifyCodeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 重新发送验证码
     */
    @Override
    public void onClick(View v) {
        // Without login parameters there is no number to send to, so the click is only logged.
        if (fragment.loginParams == null) {
            Logger.error(fragment.tag, "mResendCodeTextView onClick mLoginParams " +
                    "is null>error!");
            return;
        }
        fragment.getPresenter().sendSmsVerify(fragment.getActivity(), fragment.loginParams.getPhoneNumber(),
                fragment.loginParams.getCountryCode());
    }
}
