/*
 * Touch listener for the resolution scroll view that logs each ACTION_DOWN and forwards it to the
 * controller's clickScreen as a screen tap.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.MotionEvent;
import android.view.View;

import com.telnevio.core.utils.Logger;

class ResolutionTouchListener implements View.OnTouchListener {

    final InConfMainFragment fragment;

    ResolutionTouchListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.info(fragment.tag, "mResolutionScrollView onClick");
            fragment.getController().clickScreen();
        }
        // Returning true consumes every touch event, so the view's own onTouchEvent is not called
        // for them.
        return true;
    }
}
