/*
 * Maps a selection in the audio options dialog to an audio route on the presenter.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.weldefen.main.widget.ChoiceDialog;

class InConfMenuListener implements ChoiceDialog.OnItemClickListener {
    final InConfPresenter controller;

    InConfMenuListener(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onOptionSelected(int index) {
        // Positions 1 and 4 both select the headset, 2 the speaker and 3 Bluetooth. This mirrors
        // AudioRouteListener's route-to-position mapping. Any other position, such as 0, is
        // ignored.
        switch (index) {
            case 1:
            case 4:
                controller.setToHeadset();
                break;
            case 2:
                controller.setToSpeaker();
                break;
            case 3:
                controller.setToBluetooth();
                break;
        }
    }
}
