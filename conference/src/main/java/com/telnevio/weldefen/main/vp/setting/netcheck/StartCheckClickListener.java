/*
 * Handles a tap on the start area: it ignores rapid repeat taps, then asks the presenter to begin
 * a full network check run.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import android.view.View;

import com.telnevio.core.utils.FastClickUtils;

class StartCheckClickListener implements View.OnClickListener {
    final NetCheckFragment fragment;

    StartCheckClickListener(NetCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        // startCheck can still return early if task setup fails or yields zero tasks.
        fragment.getPresenter().startCheck();
    }
}
