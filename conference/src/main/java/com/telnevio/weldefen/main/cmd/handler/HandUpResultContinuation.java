/*
 * Applies a hand-up result on the UI thread: first it stores the new hand-up state for the
 * entity's codes in the session, then it shows the matching prompt to this user. A faulted task or
 * a null entity is only logged, and no state changes.
 */
package com.telnevio.weldefen.main.cmd.handler;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;
import com.telnevio.weldefen.main.data.conference.entity.DealHandUpEntity;
import com.telnevio.weldefen.main.event.payload.ConferenceState;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

final class HandUpResultContinuation implements Continuation<DealHandUpEntity, Void> {

    @Override
    public Void then(Task<DealHandUpEntity> task) {
        if (!task.isFaulted()) {
            DealHandUpEntity entity = task.getResult();

            if (entity == null) {
                Logger.error("CmdMessageHandler", "dealHandupMsg entity is null>error!");
                return null;
            }
            //update local data
            ParticipantUpdateStrategy strategy = MediaSessionManager.getInstance().getSession();
            if (strategy != null) {
                // Applied for every result, even when no prompt follows; a null code list is
                // passed through as is.
                strategy.updateHandUpState(entity.getCodeList(), entity.getHandUpState());
            }

            // Agreed posts an enabled ConferenceState(0) titled with the agreed-to-speak text;
            // refused only shows a toast. One extValue sets at most one flag, so at most one of
            // these fires.
            if (entity.isHandupAgreed()) {
                ConferenceState state = new ConferenceState(0, true);
                state.setTitle(BaseApplication.getInstance().getString(R.string.you_are_agreed_to_speak));
                EventBus.getDefault().post(state);
            }
            if (entity.isHandupRefused()) {
                ToastUtil.showToastRes(R.string.you_are_refused_to_speak);
            }
        } else {
            Logger.error("CmdMessageHandler", ExceptionUtils.getErrorMessage(task.getError()));
        }
        return null;
    }
}
