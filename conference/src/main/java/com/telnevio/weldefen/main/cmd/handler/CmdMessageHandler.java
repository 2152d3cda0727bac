/*
 * Turns incoming conference command messages into local conference state changes and EventBus
 * notifications, with one static handler per command kind. The mute, hand-up and lock-room
 * handlers split their work in two. A Callable runs on the executor named
 * executor_participant_list and changes state off the main thread. A Continuation then runs on the
 * UI thread and posts the resulting events and toasts. The other handlers update
 * MediaSessionManager state and post their event directly on the calling thread, and every handler
 * logs and returns when given a null command.
 */
package com.telnevio.weldefen.main.cmd.handler;

import android.text.TextUtils;

import bolts.Task;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.event.payload.CallEvent;
import com.telnevio.weldefen.main.event.payload.ConferenceState;
import com.telnevio.weldefen.main.event.payload.CountEvent;
import com.telnevio.weldefen.main.event.payload.HangUpEvent;
import com.telnevio.weldefen.main.event.payload.StringPairEvent;
import com.telnevio.weldefen.main.executor.ExecutorFactory;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CmdMessageHandler {

    //主持人被更换通知
    public static void handleChangeHost(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealChangeHostMsg cmdEntity=" + cmdEntity);
        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealChangeHostMsg cmdEntity is null>error!");
            return;
        }
        // The old host code must be read before setConfHostCode overwrites it, because the
        // StringPairEvent posted at the end carries the old and new code as a pair.
        String oldHostCode = MediaSessionManager.getInstance().getConference().getConfHostCode();
        String newHostCode = cmdEntity.getNewHostCode();
        ParticipantUpdateStrategy strategy = MediaSessionManager.getInstance().getSession();
        // The name comes from the in-memory participant list; if the new host is not in it, the
        // stored host name becomes null.
        ParticipantPojo pojo = strategy.getParticipantFromMemory(newHostCode);
        String newHostName = null;
        if (pojo != null) {
            newHostName = pojo.getName();
        }
        MediaSessionManager.getInstance().getConference().setConfHostCode(newHostCode);
        MediaSessionManager.getInstance().getConference().setConfHostName(newHostName);
        // Called only after both host fields are set, and with the new host's code.
        strategy.notifyPeerLeft(newHostCode);

        // Posted last, after the conference fields and the session have been updated, so
        // subscribers that read the conference see the new host.
        EventBus.getDefault().post(new StringPairEvent(oldHostCode, newHostCode));
    }

    //结束会议(通知被强制关闭)
    public static void handleConfDismiss(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealConfDismissMsg cmdEntity=" + cmdEntity);
        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealConfDismissMsg cmdEntity is null>error!");
            return;
        }
        //判断消息来源
        String myCode = AccountMemory.getInstance().getCode();
        // A dismiss sent by this account is ignored; an empty local code never counts as self, so
        // in that case the CallEvent is posted.
        boolean isSelf = !TextUtils.isEmpty(myCode) && myCode.equals(cmdEntity.getSid());
        if (isSelf) {
            Logger.warn("CmdMessageHandler", "dealConfDismissMsg dismiss by self no need to deal>warn!");
        } else {
            //通知会议监听者结束当前会议, 这里无需更新本地数据
            EventBus.getDefault().post(new CallEvent());
        }
    }

    //全体静音/点名静音/发言权限通知
    public static void handleConfMute(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealConfMuteMsg cmdEntity=" + cmdEntity);

        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealConfMuteMsg cmdEntity is null>error!");
            return;
        }
        // The notice is built on the executor named executor_participant_list, which hand-up and
        // lock-room also use; MuteResultContinuation then posts on the UI thread and gets the same
        // command because it needs its scope and extValue.
        Task.call(new MuteNoticeCallable(cmdEntity), ExecutorFactory.getExecutor("executor_participant_list", 1)).continueWith(new MuteResultContinuation(cmdEntity), Task.UI_THREAD_EXECUTOR);
    }

    //全体静音通知
    public static void handleGlobalMute(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealGlobalMuteMsg cmdEntity=" + cmdEntity);
        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealGlobalMuteMsg cmdEntity is null>error!");
            return;
        }
        //update local data
        int scope = cmdEntity.getScope();
        // Only scope 0 writes mute state 2 into the conference; for other scopes the stored state
        // is left as it was, and that stored value is what the non-host branch reports.
        if (scope == 0) {
            MediaSessionManager.getInstance().getConference().updateMuteState(2);
        }
        //本地成员如果是主持人无需处理
        if (MediaSessionManager.getInstance().getConference().isHost()) {
            Logger.warn("CmdMessageHandler", "dealGlobalMuteMsg self is host no need to deal>warn!");
            //发送事件通知
            EventBus.getDefault().post(new CountEvent(2));
        } else {
            //send notice
            int stateType = MediaSessionManager.getInstance().getConference().getConfMute();
            // States 3 and 0 are reported as 2: a stored 0 gives ConferenceState(2), while a
            // stored 1 is passed on as ConferenceState(1).
            if (stateType == 3 || stateType == 0) {
                stateType = 2;
            }
            // The state carries no title and is always enabled, so subscribers get the mute state
            // without prompt text.
            ConferenceState state = new ConferenceState(stateType);
            state.setTitle(null);
            state.setEnabled(true);
            EventBus.getDefault().post(state);
        }
    }

    //学生举手消息通知广播
    public static void handleHandUp(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealHandupMsg cmdEntity=" + cmdEntity);

        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealHandupMsg cmdEntity is null>error!");
            return;
        }

        // Same split as handleConfMute: HandUpEntityCallable decides which codes change and
        // whether to prompt, then HandUpResultContinuation applies it on the UI thread.
        Task.call(new HandUpEntityCallable(cmdEntity), ExecutorFactory.getExecutor("executor_participant_list", 1)).continueWith(new HandUpResultContinuation(), Task.UI_THREAD_EXECUTOR);
    }

    //踢除通知(被踢除用户收到该消息)
    public static void handleKickMember(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealKickMemberMsg cmdEntity=" + cmdEntity);

        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealKickMemberMsg cmdEntity is null>error!");
            return;
        }
        //无需更新本地数据
        //local is host
        if (MediaSessionManager.getInstance().getConference().isHost()) {
            Logger.warn("CmdMessageHandler", "dealKickMemberMsg self is host no need to deal>warn!");
            return;
        }
        //send notice
        int scope = cmdEntity.getScope();
        String myCode = AccountMemory.getInstance().getCode();
        List<String> codeList = cmdEntity.getCodeList();
        // Scope 0 ends the call for every non-host; otherwise only when this account's code is
        // listed. Example: scope 1, list [a, b] and own code b posts HangUpEvent; an empty or null
        // list posts nothing.
        if (scope == 0 || (CollectionUtil.isListNotEmpty(codeList) && codeList.contains(myCode))) {
            //通知被移除通知观察者
            EventBus.getDefault().post(new HangUpEvent());
        }
    }

    //锁定会议室消息通知广播
    public static void handleLockRoom(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealLockRoomMsg cmdEntity=" + cmdEntity);

        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealLockRoomMsg cmdEntity is null>error!");
            return;
        }
        // LockRoomCallable stores extValue as the lock state on the worker executor;
        // LockRoomResultContinuation posts the IndexEvent only after that completes without fault.
        Task.call(new LockRoomCallable(cmdEntity), ExecutorFactory.getExecutor("executor_participant_list", 1))
                .continueWith(new LockRoomResultContinuation(cmdEntity), Task.UI_THREAD_EXECUTOR);
    }

    //共享流状态消息广播
    public static void handleScreenShare(CmdEntity cmdEntity) {
        Logger.info("CmdMessageHandler", "dealScreenShareMsg cmdEntity=" + cmdEntity);

        if (cmdEntity == null) {
            Logger.error("CmdMessageHandler", "dealScreenShareMsg cmdEntity is null>error!");
            return;
        }

        int extValue = cmdEntity.getExtValue();
        List<String> list = cmdEntity.getCodeList();
        //update local data
        MediaSessionManager.getInstance().getSession().updateScreenShare(list, extValue);

    }

}
