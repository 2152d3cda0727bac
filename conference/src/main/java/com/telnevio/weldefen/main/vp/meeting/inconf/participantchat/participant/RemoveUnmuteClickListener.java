/*
 * Positive button of the unmute-everyone dialog: stores mute state 3 through the presenter, then
 * sends the matching mute command with no participant list to the room.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;

class RemoveUnmuteClickListener implements View.OnClickListener {
    final OperatePresenter presenter;

    RemoveUnmuteClickListener(OperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Because 3 is not 2, a host's mute-everyone switch is unchecked and the unmute button
        // hidden right away, before the send; no toast is shown.
        presenter.updateMuteState(3, true);

        try {
            CmdMsgSenderManager.getInstance()
                    .getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendMute(3, 0, null);
        } catch (Exception e) {
            Logger.error(presenter.tag, "clickUnMuteEveryone mute_everyone e=" +
                    ExceptionUtils.getStackTraceString(e));
        }
    }
}
