/*
 * Turns the local video off and on again around activity lifecycle events from
 * ActivityLifecycleDispatcher. onDestroyed disables video and sets presenter.pending, but only
 * when the view is attached and its video switch is checked. onCreated re-enables video only while
 * pending is set, so video comes back only if this listener turned it off.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.app.Activity;

import com.telnevio.core.activity.ActivityLifecycleDispatcher;
import com.telnevio.core.utils.Logger;

class ForegroundListener implements ActivityLifecycleDispatcher.ActivityListener {

	final InConfPresenter presenter;

	ForegroundListener(InConfPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onCreated(Activity activity) {
		Logger.info(
				presenter.tag, "onFront");
		if (presenter.pending) {
			presenter.switchVideoEnableWithNewEnable(true, true);
			// Clearing the flag makes a later onCreated with no prior disable do nothing.
			presenter.pending = false;
		}
	}

	@Override
	public void onDestroyed(Activity activity) {
		Logger.info(
				presenter.tag, "onBack");
		if (presenter.isViewAttached() && presenter.view.isVideoSwitchChecked()) {
			presenter.switchVideoEnableWithNewEnable(false, true);
			presenter.pending = true;
		}
	}
}
