/*
 * Touch listener for the video head layout that logs each ACTION_DOWN and forwards it to the
 * controller's clickScreen.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.MotionEvent;
import android.view.View;

import com.telnevio.core.utils.Logger;

class VideoHeadTouchListener implements View.OnTouchListener {

    final InConfMainFragment fragment;

    VideoHeadTouchListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.info(fragment.tag, "mVideoHeadLayout onClick");
            fragment.getController().clickScreen();
        }
        // Every event is consumed, so the following move and up events also stop here.
        return true;
    }
}
