/*
 * Forwards a click to the fragment controller's clickShowHideParticipantButton, unless ClickUtils
 * reports it as a fast click.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class DefaultActionClickListener implements View.OnClickListener {

	final InConfMainFragment fragment;

	DefaultActionClickListener(InConfMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Fast taps return here, before the controller is reached.
		if (ClickUtils.isFastClick()) {
			return;
		}
		fragment.getController().clickShowHideParticipantButton();
	}
}
