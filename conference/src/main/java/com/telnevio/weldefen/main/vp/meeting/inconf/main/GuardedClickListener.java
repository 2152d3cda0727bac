/*
 * Click listener bound to the in-conference fragment whose handler runs the shared fast-click
 * check and then returns without acting on the fragment.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class GuardedClickListener implements View.OnClickListener {

    final InConfMainFragment fragment;

    GuardedClickListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
    }
}
