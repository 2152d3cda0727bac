/*
 * Runnable that scrolls the fragment's resolution scroll view to its bottom with
 * fullScroll(FOCUS_DOWN).
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.widget.ScrollView;

class ScrollDownTask implements Runnable {

    final InConfMainFragment fragment;

    ScrollDownTask(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.resolutionScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
