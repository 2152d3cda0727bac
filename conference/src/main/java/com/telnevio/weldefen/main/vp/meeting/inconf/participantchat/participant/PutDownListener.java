/*
 * Lowers a participant's raised hand from the operate-more sheet by sending a hand-up command with
 * first argument 3 and that participant's code to the current room.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.TextJoinUtils;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;

import java.util.ArrayList;
import java.util.List;

class PutDownListener implements ActionSheetDialog.OnItemClickListener {
    final OperatePresenter presenter;
    final ParticipantPojo pojo;

    PutDownListener(OperatePresenter presenter, ParticipantPojo pojo) {
        this.presenter = presenter;
        this.pojo = pojo;
    }

    @Override
    public void onItemClick(int position) {
        try {
            List<String> lst = new ArrayList<>();
            lst.add(pojo.getCode());
            CmdMsgSenderManager
                    .getInstance()
                    .getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendHandUp(3, 1, TextJoinUtils.join(lst, ","));
        } catch (Exception e) {
            Logger.error(presenter.tag, "clickConfOperateMore put down e=" +
                    ExceptionUtils.getStackTraceString(e));
        }
    }
}
