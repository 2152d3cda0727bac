package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.TextJoinUtils;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.data.account.AccountMemory;

import java.util.ArrayList;
import java.util.List;

// Raise-hand button of the hand-up-to-speak dialog: sends hand-up (1, 1) for the local participant.
class RaiseHandClickListener implements View.OnClickListener {

    /**
     * The local participant is the only code in the hand-up list, so the joined string holds a
     * single code and no comma.
     */
    final OperatePresenter presenter;

    RaiseHandClickListener(OperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        try {
            List<String> noMuteList = new ArrayList<>();
            noMuteList.add(AccountMemory.getInstance().getCode());
            CmdMsgSenderManager.getInstance()
                    .getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendHandUp(1, 1, TextJoinUtils.join(noMuteList, ","));
        } catch (Exception e) {
            // Any failure while looking up the room or sending is only logged. The user gets no
            // feedback.
            Logger.error(presenter.tag, "handUpToSpeak e="
                    + ExceptionUtils.getStackTraceString(e));
        }
    }

}
