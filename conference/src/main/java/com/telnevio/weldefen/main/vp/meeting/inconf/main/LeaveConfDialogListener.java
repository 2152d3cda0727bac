/*
 * Ends the conference for the room, then leaves it. On any item click it sends the end-conference
 * command through the room's message sender and calls exitConference with 1. A failure to send is
 * only logged, so the local exit still runs.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;

class LeaveConfDialogListener implements ActionSheetDialog.OnItemClickListener {

	final InConfPresenter presenter;
	final String confId;
	final Context context;

	LeaveConfDialogListener(InConfPresenter presenter, String confId, Context context) {
		this.presenter = presenter;
		this.confId = confId;
		this.context = context;
	}

	@Override
	public void onItemClick(int position) {
		// 结束会议
		try {
			CmdMsgSenderManager.getInstance().getRoomMsgSender(
					confId).endConference();
		} catch (Exception e) {
			Logger.error(
					presenter.tag, "showLeaveOrEndConfDialog end conf e=" + ExceptionUtils.getStackTrace(e));
		}
		presenter.exitConference(context, confId, 1);
	}
}
