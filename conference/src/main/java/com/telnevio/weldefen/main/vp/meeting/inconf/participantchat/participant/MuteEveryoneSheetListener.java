/*
 * Handles the plain mute-everyone choice from the host's mute sheet: it stores mute state 1 in the
 * conference through the presenter, sends the matching mute command with no participant list, and
 * shows a toast.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.util.ToastUtil;

class MuteEveryoneSheetListener implements ActionSheetDialog.OnItemClickListener {
    final OperatePresenter presenter;

    MuteEveryoneSheetListener(OperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(int position) {
        Logger.debug(presenter.tag, "clickMuteEveryone mute_everyone");
        // Unlike the forced option's state 2, state 1 leaves a host's mute-everyone switch
        // unchecked and the unmute button hidden, because updateMuteState only reacts to 2.
        presenter.updateMuteState(1, true);

        try {
            CmdMsgSenderManager.getInstance()
                    .getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendMute(1, 0, null);
            ToastUtil.showToastRes(R.string.mute_mute_everyone_enable);
        } catch (Exception e) {
            Logger.error(presenter.tag, "clickMuteEveryone mute_everyone e=" +
                    ExceptionUtils.getStackTraceString(e));
        }
    }
}
