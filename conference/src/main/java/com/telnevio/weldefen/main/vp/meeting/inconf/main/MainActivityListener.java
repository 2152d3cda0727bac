/*
 * Forwards device rotation changes from RotationListener to the activity's fragment, dropping them
 * while that fragment field is still null.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.weldefen.main.util.RotationListener;

class MainActivityListener implements RotationListener.OnRotationListener {

	final InConfMainActivity activity;

	MainActivityListener(InConfMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRotationChanged(int rotation) {
		if (activity.fragment != null) {
			activity.fragment.onRotationChanged(rotation);
		}
	}
}
