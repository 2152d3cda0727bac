/*
 * Passes every change of the show-resolution check box to DebugPresenter.setShowResolution, which
 * logs it and saves it in DebugConfig.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.widget.CompoundButton;

class ShowResolutionCheckListener implements CompoundButton.OnCheckedChangeListener{
    private final DebugFragment fragment;

    ShowResolutionCheckListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.getPresenter().setShowResolution(isChecked);
    }
}
