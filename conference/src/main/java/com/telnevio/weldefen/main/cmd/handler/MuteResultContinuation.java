/*
 * Posts the outcome of MuteNoticeCallable on the UI thread: for scope 0 a CountEvent with the
 * command's extValue, then the computed ConferenceState if there is one.
 */
package com.telnevio.weldefen.main.cmd.handler;

import bolts.Continuation;
import bolts.Task;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.event.payload.ConferenceState;
import com.telnevio.weldefen.main.event.payload.CountEvent;

import org.greenrobot.eventbus.EventBus;

final class MuteResultContinuation implements Continuation<ConferenceState, Void> {

    final CmdEntity cmdEntity;

    MuteResultContinuation(CmdEntity cmdEntity) {
        this.cmdEntity = cmdEntity;
    }

    @Override
    public Void then(Task<ConferenceState> task) {
        if (!task.isFaulted()) {
            int scope = cmdEntity.getScope();
            // The CountEvent depends only on the command, so a scope 0 command sent by this
            // account still posts it although the callable returned null. Example: self-sent scope
            // 0 with extValue 2 posts CountEvent(2) and nothing else.
            if (scope == 0) {
                EventBus.getDefault().post(new CountEvent(cmdEntity.getExtValue()));
            }

            //send notice
            ConferenceState state = task.getResult();
            if (state != null) {
                EventBus.getDefault().post(state);
            }
        } else {
            Logger.error("CmdMessageHandler", ExceptionUtils.getErrorMessage(task.getError()));
        }
        return null;
    }

}
