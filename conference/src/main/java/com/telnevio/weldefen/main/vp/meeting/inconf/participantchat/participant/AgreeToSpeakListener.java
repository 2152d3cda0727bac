/*
 * Clears a participant's raised hand locally and sends a hand-up command with that participant's
 * code to the current conference room when its action-sheet item is tapped. OperatePresenter
 * creates it only for participants whose hand-up flag is 1, and lends it its log tag.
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

class AgreeToSpeakListener implements ActionSheetDialog.OnItemClickListener {
    final OperatePresenter presenter;
    final ParticipantPojo pojo;

    AgreeToSpeakListener(OperatePresenter presenter, ParticipantPojo pojo) {
        this.presenter = presenter;
        this.pojo = pojo;
    }

    @Override
    public void onItemClick(int position) {
        try {
            // The flag is reset before the send, so the next opening of the operate-more sheet
            // leaves out the agree and put-down items even if the send below throws.
            pojo.setHandUp(0);
            String roomId = MediaSessionManager.getInstance().getConference().getConfId();
            List<String> lst = new ArrayList<>();
            lst.add(pojo.getCode());
            CmdMsgSenderManager.getInstance().getRoomMsgSender(roomId).sendHandUp(2, 1, TextJoinUtils.join(lst, ","));
        } catch (Exception e) {
            Logger.error(presenter.tag, "clickConfOperateMore put down e=" +
                    ExceptionUtils.getStackTraceString(e));
        }
    }
}
