/*
 * Click handler that leaves the conference: any click calls exitConference with the stored
 * context, the conference id and 0, while LeaveConfDialogListener passes 1.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;
import android.view.View;

class ExitConfClickListener implements View.OnClickListener {

	final InConfPresenter presenter;
	final Context context;
	final String confId;

	ExitConfClickListener(InConfPresenter presenter, Context context, String confId) {
		this.presenter = presenter;
		this.context = context;
		this.confId = confId;
	}

	@Override
	public void onClick(View v) {
		presenter.exitConference(context, confId, 0);
	}
}
