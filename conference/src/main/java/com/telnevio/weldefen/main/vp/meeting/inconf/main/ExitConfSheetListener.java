/*
 * Action-sheet listener for the exit choice; every position leads to exitConference with 0, unlike
 * LeaveConfDialogListener, which first sends an end-conference command and passes 1.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;

import com.telnevio.core.view.actionsheet.ActionSheetDialog;

class ExitConfSheetListener implements ActionSheetDialog.OnItemClickListener {

	final InConfPresenter presenter;
	final Context context;
	final String confId;

	ExitConfSheetListener(InConfPresenter presenter, Context context, String confId) {
		this.presenter = presenter;
		this.context = context;
		this.confId = confId;
	}

	// 退出
	@Override
	public void onItemClick(int position) {
		presenter.exitConference(context, confId, 0);
	}
}
