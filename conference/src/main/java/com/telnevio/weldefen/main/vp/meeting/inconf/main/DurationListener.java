/*
 * Turns each timer tick into a formatted duration string. It shows that string as the view
 * subtitle and as the conference info dialog's time text.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.core.utils.TimeUtil;
import com.telnevio.weldefen.main.handler.TimerHandler;

class DurationListener implements TimerHandler.TimerCallback {
    final InConfPresenter controller;

    DurationListener(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onTick(long duration) {
        // The duration is formatted once and reused for both targets. The dialog is updated only
        // while the view is attached, even if the dialog itself exists.
        String mSubtitle = TimeUtil.formatDuration(duration);
        if (controller.isViewAttached()) {
            controller.view.showSubtitle(mSubtitle);
            // 通话用时
            if (controller.confInfoDialog != null) {
                controller.confInfoDialog.setTimeText(mSubtitle);
            }
        }
    }
}
