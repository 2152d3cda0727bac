/*
 * Handles the recheck button: it ignores rapid repeat taps and returns the page to its starting
 * checking state through the presenter, without starting a new check.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import android.view.View;

import com.telnevio.core.utils.FastClickUtils;

class RecheckClickListener implements View.OnClickListener {
    final NetCheckFragment fragment;

    RecheckClickListener(NetCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        fragment.getPresenter().showInitialState();
    }
}
