/*
 * Touch listener for the loading overlay background that consumes events while the pager's
 * touchable flag is false and lets them through otherwise.
 */
package com.telnevio.core.load;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

    final LoadingPager pager;

    TouchBlockListener(LoadingPager pager) {
        this.pager = pager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return !pager.touchable;
    }
}
