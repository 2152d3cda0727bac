package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.TextJoinUtils;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;

import java.util.ArrayList;
import java.util.List;

class HandUpClickListener implements View.OnClickListener {

	final InConfPresenter presenter;

	HandUpClickListener(InConfPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Sends command (1, 1) to the current conference room. The payload is the own code as the
	 * only element of a comma-joined list. Any exception is logged and not rethrown.
	 */
	@Override
	public void onClick(View view) {
		try {
			List<String> list = new ArrayList<>();
			list.add(AccountMemory.getInstance().getCode());
			CmdMsgSenderManager.getInstance().getRoomMsgSender(
					MediaSessionManager.getInstance().getConference().getConfId()).sendHandUp(
					1, 1, TextJoinUtils.join(
							list, ","));
		} catch (Exception e) {
			Logger.error(
					presenter.tag, "handUpToSpeak" + ExceptionUtils.getStackTrace(e));
		}
	}
}
