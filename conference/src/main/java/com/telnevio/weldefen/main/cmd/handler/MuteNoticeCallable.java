/*
 * Works out, on a worker thread, how a mute command changes local state and what prompt this user
 * should see. It returns a ConferenceState whose state is the command's extValue. A null return
 * means the command came from this account, and MuteResultContinuation then posts no state for it.
 */
package com.telnevio.weldefen.main.cmd.handler;

import android.text.TextUtils;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.event.payload.ConferenceState;
import com.telnevio.weldefen.main.media.MediaSessionManager;

import java.util.List;
import java.util.concurrent.Callable;

final class MuteNoticeCallable implements Callable<ConferenceState> {

    final CmdEntity cmdEntity;

    MuteNoticeCallable(CmdEntity cmdEntity) {
        this.cmdEntity = cmdEntity;
    }

    @Override
    public ConferenceState call() {
        int scope = cmdEntity.getScope();
        int extValue = cmdEntity.getExtValue();
        String sid = cmdEntity.getSid();

        String title = null;
        boolean enable = false;
        String myCode = AccountMemory.getInstance().getCode();
        //判断消息来源
        boolean isSelf = !TextUtils.isEmpty(myCode) && myCode.equals(sid);
        // Commands sent by this account change no local state here; an empty own code is never
        // treated as self.
        if (isSelf) {
            Logger.warn("CmdMessageHandler", "dealConfMuteMsg is send by self no need to deal>warn!");
            return null;
        }

        // Scope 0 is a whole-conference command: it first writes extValue into the conference mute
        // state, and only a non-host gets a prompt.
        if (scope == 0) {
            //update local data
            MediaSessionManager.getInstance().getConference().updateMuteState(extValue);
            //主持人本人无需提示
            boolean currTipEnable = false;
            if (!MediaSessionManager.getInstance().getConference().isHost()) {
                currTipEnable = true;
            }
            // Read after updateMuteState has applied extValue, so the check compares against the
            // state as just updated.
            int currState = MediaSessionManager.getInstance().getConference().getConfMute();
            if (extValue == 3 && currState == 0) {
                //当前状态为0时全体解除静音无需提示
                currTipEnable = false;
            }
            enable = currTipEnable;
            if (currTipEnable) {
                // Titles: 2 is force-mute all, 1 is mute all, 3 is force-unmute all; any other
                // value leaves the title null even when enabled is true.
                if (extValue == 2) {
                    title = BaseApplication.getInstance().getString(R.string.host_has_force_mute_all);
                } else if (extValue == 1) {
                    title = BaseApplication.getInstance().getString(R.string.host_has_mute_all);
                } else if (extValue == 3) {
                    title = BaseApplication.getInstance().getString(R.string.host_has_force_unmute_all);
                }
            }
        } else {
            // Any other scope is per member: no local state changes, and the prompt is enabled
            // only when this account's code is listed. Example: extValue 1 with own code listed
            // gives the muted-by-host title, extValue 0 gives the agreed-to-speak title, and an
            // empty list gives enabled false with no title.
            List<String> codeList = cmdEntity.getCodeList();
            if (CollectionUtil.isListNotEmpty(codeList)) {
                boolean isContainMe = codeList.contains(myCode);
                enable = isContainMe;
                if (isContainMe) {
                    if (extValue == 1) {
                        title = BaseApplication.getInstance().getString(R.string.you_are_muted_by_the_host);
                    } else if (extValue == 0) {
                        title = BaseApplication.getInstance().getString(R.string.you_are_agreed_to_speak);
                    }
                }
            }
        }

        ConferenceState state = new ConferenceState(extValue);
        state.setTitle(title);
        state.setEnabled(enable);

        return state;
    }
}
