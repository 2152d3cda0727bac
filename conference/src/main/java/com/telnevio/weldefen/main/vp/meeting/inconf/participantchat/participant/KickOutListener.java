/*
 * First step of removing a participant: tapping the red item in the operate-more sheet opens the
 * confirmation sheet for that participant's code instead of kicking them out at once.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.content.Context;

import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

class KickOutListener implements ActionSheetDialog.OnItemClickListener {
    final OperatePresenter presenter;
    final Context context;
    final ParticipantPojo pojo;

    KickOutListener(OperatePresenter presenter, Context context, ParticipantPojo pojo) {
        this.presenter = presenter;
        this.context = context;
        this.pojo = pojo;
    }

    @Override
    public void onItemClick(int position) {
        // The Context is the one captured when the operate-more sheet was shown.
        presenter.showConfirmKickOutDialog(context, pojo.getCode());
    }
}
