/*
 * Handles a click on the lock-room control. It updates the presenter's room state, then sends a
 * lock command for the current conference id through the room message sender, and finally shows a
 * "locked" toast.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.util.ToastUtil;

// 锁定按钮点击事件
class LockRoomClickListener implements View.OnClickListener {

    final OperatePresenter presenter;

    LockRoomClickListener(OperatePresenter presenter) {
        this.presenter= presenter;
    }

    @Override
    public void onClick(View v) {
        // The local state is set before sending, so it stays set even if the send below throws.
        presenter.updateRoomState(1, true);
        try {
            // 向服务器发送锁定房间命令
            CmdMsgSenderManager.getInstance()
                    .getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                    .sendLockRoom(1);

            // The toast appears only if the send returned normally. Any exception is logged with
            // its stack trace under the presenter's tag and is not rethrown.
            ToastUtil.showToastRes(R.string.room_is_locked);

        } catch (Exception e) {
            Logger.error(presenter.tag, "clickLockRoom lock e=" + ExceptionUtils.getStackTraceString(e));
        }

    }

}
