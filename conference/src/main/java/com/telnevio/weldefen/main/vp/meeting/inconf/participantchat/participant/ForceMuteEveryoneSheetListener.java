/*
 * Handles the forced mute-everyone choice from the host's mute sheet: it stores mute state 2
 * through the presenter, then sends the matching mute command with no participant list to the room
 * and shows a confirmation toast.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.util.ToastUtil;

class ForceMuteEveryoneSheetListener implements ActionSheetDialog.OnItemClickListener {

    final OperatePresenter presenter;

    ForceMuteEveryoneSheetListener(OperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(int position) {
        Logger.debug(presenter.tag, "clickMuteEveryone force_mute_everyone");
        // Passing true writes state 2 into the conference before the view updates, which checks a
        // host's mute-everyone switch and shows the unmute button.
        presenter.updateMuteState(2, true);

        try {
            CmdMsgSenderManager.getInstance()
                    .getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendMute(2, 0, null);
            ToastUtil.showToastRes(R.string.force_mute_everyone_enable);
        } catch (Exception e) {
            Logger.error(presenter.tag, "clickMuteEveryone force_mute_everyone e=" +
                    ExceptionUtils.getStackTraceString(e));
        }
    }
}
