/*
 * Click handler that opens HandUpActivity from the fragment's current host activity, ignoring
 * clicks that ClickUtils.isFastClick flags as repeated too quickly.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;
import com.telnevio.weldefen.main.vp.meeting.inconf.handup.HandUpActivity;

class HandUpActivityClickListener implements View.OnClickListener {

	final InConfMainFragment fragment;

	HandUpActivityClickListener(InConfMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		HandUpActivity.start(fragment.getActivity());
	}
}
