/*
 * Passes every change of the log check box to DebugPresenter.setOpenLogEnabled, which saves the
 * flag and updates file logging, ServiceFactory and the media layer.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.widget.CompoundButton;

class OpenLogCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final DebugFragment fragment;

    OpenLogCheckListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.getPresenter().setOpenLogEnabled(isChecked);
    }
}
