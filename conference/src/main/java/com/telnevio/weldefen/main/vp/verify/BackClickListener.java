/*
 * Click handler for the back area: it finishes the activity that hosts the verify-code fragment,
 * not just the fragment.
 */
package com.telnevio.weldefen.main.vp.verify;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final VerifyCodeFragment fragment;

    BackClickListener(VerifyCodeFragment verifyCodeFragment) {
        this.fragment = verifyCodeFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
