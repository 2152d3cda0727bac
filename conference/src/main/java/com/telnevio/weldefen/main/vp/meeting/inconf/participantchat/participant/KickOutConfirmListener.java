/*
 * Sends the kick-out command for one participant code once the host confirms in the second action
 * sheet built by OperatePresenter.showConfirmKickOutDialog.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.TextJoinUtils;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;

import java.util.ArrayList;
import java.util.List;

class KickOutConfirmListener implements ActionSheetDialog.OnItemClickListener {

    final OperatePresenter presenter;
    final String code;

    /**
     * Only the code string is kept, and the confirm sheet gets a new listener on each call, so
     * each confirm item is bound to the participant chosen last.
     */
    KickOutConfirmListener(OperatePresenter presenter, String code) {
        this.presenter = presenter;
        this.code = code;
    }

    @Override
    public void onItemClick(int position) {
        // Errors from the room lookup or the send are logged under the presenter's tag and
        // swallowed; nothing on screen changes either way.
        try {
            List<String> lst = new ArrayList<>();
            lst.add(code);
            CmdMsgSenderManager.getInstance().getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendKickOut(1, TextJoinUtils.join(lst, ","));
        } catch (Exception e) {
            Logger.error(presenter.tag, "showConfirmKickOutDialog kick out e=" +
                    ExceptionUtils.getStackTraceString(e));
        }
    }
}
