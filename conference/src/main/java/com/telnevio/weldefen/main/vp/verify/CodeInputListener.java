/*
 * Reacts to a fully entered verification code. It toggles the soft keyboard, then hands the code
 * to a login task that runs half a second later.
 */
package com.telnevio.weldefen.main.vp.verify;

import com.wynsbin.vciv.VerificationCodeInputView;

class CodeInputListener implements VerificationCodeInputView.OnInputListener {
    final VerifyCodeFragment fragment;

    CodeInputListener(VerifyCodeFragment verifyCodeFragment) {
        this.fragment = verifyCodeFragment;
    }

    @Override
    public void onInput() {
    }
    @Override
    public void onComplete(String code) {
        // 切换软键盘
        fragment.toggleSoftInput(fragment.codeInputView.getEditText(), fragment.getActivity());
        // postDelayed runs DelayedLoginTask on the UI thread 500 ms later, after the keyboard has
        // been toggled.
        fragment.codeInputView.postDelayed(new DelayedLoginTask(this, code), 500);
    }
}
