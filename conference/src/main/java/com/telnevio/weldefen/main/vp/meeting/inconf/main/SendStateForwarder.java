/*
 * Forwards the camera-sending state from room callbacks to the view. The state is skipped when no
 * view is attached.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.zendanex.sdk.listener.RoomListener;

/**
 * 媒体状态回调
 */
class SendStateForwarder implements RoomListener {
    final InConfPresenter controller;

    SendStateForwarder(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onCameraInProgress(final boolean cameraIsSending) {
        if (controller.isViewAttached()) {
            controller.view.onCameraInProgress(cameraIsSending);
        }
    }
}
