/*
 * Runnable that closes the disconnected dialog if it is showing. It then reports a successful
 * exit, with the argument true, to the view if one is attached.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

class ReconnectTask implements Runnable {
    final InConfPresenter controller;

    ReconnectTask(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        // Dismissing only a showing dialog avoids calling dismiss on one that was never shown or
        // is already closed.
        if (controller.disconnectedDialog != null) {
            if (controller.disconnectedDialog.isShowing()) {
                controller.disconnectedDialog.dismiss();
            }
        }
        if (controller.isViewAttached()) {
            controller.view.exitConferenceSuccess(true);
        }
    }
}
