/*
 * Builds, on a worker thread, the hand-up result for one command. The result holds the new hand-up
 * state (the command's extValue), the codes it applies to, and whether this user should be told
 * the host agreed or refused. HandUpResultContinuation consumes the entity on the UI thread.
 */
package com.telnevio.weldefen.main.cmd.handler;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;
import com.telnevio.weldefen.main.data.conference.entity.DealHandUpEntity;

import java.util.List;
import java.util.concurrent.Callable;

final class HandUpEntityCallable implements Callable<DealHandUpEntity> {

    final CmdEntity cmdEntity;

    HandUpEntityCallable(CmdEntity cmdEntity) {
        this.cmdEntity = cmdEntity;
    }

    @Override
    public DealHandUpEntity call() {
        int extValue = cmdEntity.getExtValue();
        int scope = cmdEntity.getScope();

        int handUpState = cmdEntity.getExtValue();
        DealHandUpEntity dealHandUpEntity = new DealHandUpEntity();
        dealHandUpEntity.setHandUpState(handUpState);

        ParticipantUpdateStrategy strategy = MediaSessionManager.getInstance().getSession();
        List<String> codeList = null;
        // Scope 1 targets the listed codes; any other scope targets every participant code the
        // session knows, or null when there is no session.
        if (scope == 1) {
            codeList = cmdEntity.getCodeList();
        } else {
            if (strategy != null) {
                codeList = strategy.getParticipantCodes();
            }
        }

        dealHandUpEntity.setCodeList(codeList);

        //如果是主持人或者本地用户码不在通知用户码列表中，不需要再提示
        String myCode = AccountMemory.getInstance().getCode();
        // Prompt flags stay false for a host, a null list, or a list without this account's code.
        // Example: scope 0, extValue 2 and a non-host present in the session yields handupAgreed
        // true.
        if (MediaSessionManager.getInstance().getConference().isHost()
                || codeList == null
                || !codeList.contains(myCode)) {
            //no need to deal
        } else {
            //老师同意发言
            if (extValue == 2) {
                dealHandUpEntity.setHandupAgreed(true);
            }
            //老师拒绝发言
            if (extValue == 3) {
                dealHandUpEntity.setHandupRefused(true);
            }
        }

        return dealHandUpEntity;
    }

}
