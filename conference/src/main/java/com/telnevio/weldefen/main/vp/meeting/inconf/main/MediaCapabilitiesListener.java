package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.zendanex.sdk.listener.ChatListener;
import com.telnevio.core.utils.Logger2;

/**
 * Only logs the camera and microphone send permissions; neither value reaches the controller or
 * view.
 */
class MediaCapabilitiesListener implements ChatListener {

    final InConfPresenter controller;

    MediaCapabilitiesListener(InConfPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void onCanSendCam(boolean canSendCam) {
        Logger2.info(controller.tag, "MediaCapabilitiesCallback canSendCam=" + canSendCam);
    }

    @Override
    public void onCanSendMic(boolean canSendMic) {
        Logger2.info(controller.tag, "MediaCapabilitiesCallback canSendMic=" + canSendMic);
    }
}
