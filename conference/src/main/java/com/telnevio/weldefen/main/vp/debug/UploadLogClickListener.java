/*
 * Starts the log upload when the upload button is tapped, ignoring any tap for which
 * ClickUtils.isFastClick returns true.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class UploadLogClickListener implements View.OnClickListener {
    private final DebugFragment fragment;

    UploadLogClickListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        fragment.getPresenter().uploadLogFile(fragment.getActivity());
    }
}
