/*
 * Passes a click to the controller's clickConfInfoButton, unless ClickUtils reports it as a fast
 * click.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class SpeakerSwitchClickListener implements View.OnClickListener {

	final InConfMainFragment fragment;

	SpeakerSwitchClickListener(InConfMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		// The host activity and this fragment's child fragment manager fill the context and
		// fragment-manager parameters of clickConfInfoButton.
		fragment.getController().clickConfInfoButton(fragment.getActivity(), fragment.getChildFragmentManager());
	}
}
