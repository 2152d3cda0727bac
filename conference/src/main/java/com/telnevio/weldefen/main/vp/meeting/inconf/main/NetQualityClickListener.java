/*
 * Hands taps on the network quality icon to the fragment's controller, passing the activity and
 * child fragment manager.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class NetQualityClickListener implements View.OnClickListener {

	final InConfMainFragment fragment;

	NetQualityClickListener(InConfMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Fast repeat taps are dropped, so one tap reaches the controller once.
		if (ClickUtils.isFastClick()) {
			return;
		}
		fragment.getController().clickNetQualityLevelButton(fragment.getActivity(), fragment.getChildFragmentManager());
	}
}
