/*
 * Stores the command's extValue as the conference lock state off the UI thread; it returns no
 * value because LockRoomResultContinuation reads extValue from the same command.
 */
package com.telnevio.weldefen.main.cmd.handler;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.telnevio.weldefen.main.media.MediaSessionManager;

import java.util.concurrent.Callable;

final class LockRoomCallable implements Callable<Void> {

    final CmdEntity cmdEntity;

    LockRoomCallable(CmdEntity cmdEntity) {
        this.cmdEntity = cmdEntity;
    }

    @Override
    public Void call() {
        int extValue = cmdEntity.getExtValue();
        //update local data
        MediaSessionManager.getInstance().getConference().setLockRoom(extValue);

        return null;
    }

}
