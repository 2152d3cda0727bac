/*
 * Action-sheet handler that exits the conference: the item position is ignored, and exitConference
 * runs with the stored context, the conference id and 0, the same call ExitConfClickListener
 * makes.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;

import com.telnevio.core.view.actionsheet.ActionSheetDialog;

class ExitConfDialogListener implements ActionSheetDialog.OnItemClickListener {

	final InConfPresenter presenter;
	final Context context;
	final String confId;

	ExitConfDialogListener(InConfPresenter presenter, Context context, String confId) {
		this.presenter = presenter;
		this.context = context;
		this.confId = confId;
	}

	@Override
	public void onItemClick(int position) {
		presenter.exitConference(context, confId, 0);
	}
}
