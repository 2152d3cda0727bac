/*
 * Logs the SDK's camera and microphone send permissions under the presenter's tag. The values are
 * not stored or passed to the view.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.zendanex.sdk.listener.ChatListener;
import com.telnevio.core.utils.Logger;

class MediaCapabilitiesListener implements ChatListener {

    final InConfPresenter controller;

    MediaCapabilitiesListener(InConfPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void onCanSendCam(boolean canSendCam) {
        Logger.info(controller.tag, "MediaCapabilitiesCallback canSendCam=" + canSendCam);
    }

    @Override
    public void onCanSendMic(boolean canSendMic) {
        Logger.info(controller.tag, "MediaCapabilitiesCallback canSendMic=" + canSendMic);
    }
}
