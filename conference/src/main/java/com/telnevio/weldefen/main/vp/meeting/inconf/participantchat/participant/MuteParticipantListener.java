/*
 * Mutes a single participant: tapped from the operate-more sheet, it sends a mute command to the
 * current room naming just that participant's code.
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

class MuteParticipantListener implements ActionSheetDialog.OnItemClickListener {
    final OperatePresenter presenter;
    final ParticipantPojo pojo;

    MuteParticipantListener(OperatePresenter presenter, ParticipantPojo pojo) {
        this.presenter = presenter;
        this.pojo = pojo;
    }

    /**
     * Nothing local is updated here; whether the mute item appears the next time the sheet opens
     * depends only on the presenter's paused-consumer check.
     */
    @Override
    public void onItemClick(int position) {
        try {
            List<String> lst = new ArrayList<>();
            lst.add(pojo.getCode());
            // The list holds a single code, so the joined argument names just this one
            // participant.
            CmdMsgSenderManager.getInstance().getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendMute(1, 1, TextJoinUtils.join(lst, ","));
        } catch (Exception e) {
            Logger.error(presenter.tag, "clickConfOperateMore mute e=" +
                    ExceptionUtils.getStackTraceString(e));

        }
    }
}
