/*
 * Turns audio levels from VoiceCheckHandler into one of nine decibel icons for the mute button.
 * The icon is pushed through the presenter's view only while the view is attached, so levels that
 * arrive after detaching are dropped.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.conference.handler.VoiceCheckHandler;

class MuteVolumeListener implements VoiceCheckHandler.AudioLevelListener {

	final InConfPresenter presenter;

	MuteVolumeListener(InConfPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onAudioLevel(double level) {
		int iconRes;
		// Each 0.1 band picks the next icon. For example, 0.25 is below 0.3 and gets icon 3, any
		// negative level gets icon 1, and anything at 0.8 or above gets icon 9.
		if (level < 0.1) {
			iconRes = R.drawable.ic_mute_decibel_1;
		} else if (level < 0.2) {
			iconRes = R.drawable.ic_mute_decibel_2;
		} else if (level < 0.3) {
			iconRes = R.drawable.ic_mute_decibel_3;
		} else if (level < 0.4) {
			iconRes = R.drawable.ic_mute_decibel_4;
		} else if (level < 0.5) {
			iconRes = R.drawable.ic_mute_decibel_5;
		} else if (level < 0.6) {
			iconRes = R.drawable.ic_mute_decibel_6;
		} else if (level < 0.7) {
			iconRes = R.drawable.ic_mute_decibel_7;
		} else if (level < 0.8) {
			iconRes = R.drawable.ic_mute_decibel_8;
		} else {
			iconRes = R.drawable.ic_mute_decibel_9;
		}

		if (presenter.isViewAttached()) {
			presenter.view.setMuteIcon(iconRes);
		}
	}
}
