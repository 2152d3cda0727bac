/*
 * Runs on the UI thread after LockRoomCallable and posts an IndexEvent with the command's
 * extValue, so subscribers hear of the lock change only once local state is stored.
 */
package com.telnevio.weldefen.main.cmd.handler;

import bolts.Continuation;
import bolts.Task;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.event.payload.IndexEvent;

import org.greenrobot.eventbus.EventBus;

final class LockRoomResultContinuation implements Continuation<Void, Void> {

    final CmdEntity cmdEntity;

    LockRoomResultContinuation(CmdEntity cmdEntity) {
        this.cmdEntity = cmdEntity;
    }

    @Override
    public Void then(Task<Void> task) {
        // A faulted task posts nothing and only logs, so subscribers never receive the new lock
        // value.
        if (!task.isFaulted()) {
            //send notice
            EventBus.getDefault().post(new IndexEvent(cmdEntity.getExtValue()));
        } else {
            Logger.error("CmdMessageHandler", ExceptionUtils.getErrorMessage(task.getError()));
        }
        return null;
    }

}
