/*
 * Relays audio-route callbacks from AudioRouteManager to the presenter's view and its audio
 * options popup. Each target is null-checked, so a callback that arrives while either is absent
 * does nothing.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.core.manager.audio.AudioRouteManager;

class AudioRouteListener implements AudioRouteManager.AudioStateListener {
    final InConfPresenter controller;

    AudioRouteListener(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onStateChanged(int type) {
        if (controller.view != null) {
            controller.view.changeSpeakerSwitch(type);
        }
        if (controller.audioOptionsPopup != null) {
            // maps the audio route type to the popup's item index
            int index = 0;
            // Route types 0 to 3 become popup positions 1 to 4; for example, type 2 selects
            // position 3. Any other type leaves index at 0. InConfMenuListener turns a chosen
            // position back into a route.
            switch (type) {
                case 0:
                    index = 1;
                    break;
                case 1:
                    index = 2;
                    break;
                case 2:
                    index = 3;
                    break;
                case 3:
                    index = 4;
                    break;
            }
            controller.audioOptionsPopup.setSelectedPosition(index);
        }
    }

    @Override
    public void onSpeakerChanged(boolean isSpeakerOn) {
        if (controller.audioOptionsPopup != null) {
            controller.audioOptionsPopup.setSpeakerChecked(isSpeakerOn);
        }
    }

    @Override
    public void onBluetoothChanged(boolean isBluetoothOn) {
        if (controller.audioOptionsPopup != null) {
            controller.audioOptionsPopup.setBluetoothChecked(isBluetoothOn);
        }
    }
}
