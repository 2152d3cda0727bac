/*
 * Passes each update of the local participant to the view as onJoinSuccess. The update is skipped
 * when no view is attached.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import org.zendanex.droid.lib.model.Me;

import com.zendanex.sdk.listener.MessageListener;

class MeStateForwarder implements MessageListener {
    final InConfPresenter controller;

    MeStateForwarder(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onMeUpdated(final Me me) {
        if (controller.isViewAttached()) {
            controller.view.onJoinSuccess(me);
        }
    }
}
