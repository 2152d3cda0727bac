package com.nordevan.pellaro.manager;

import android.text.TextUtils;

import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;

import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

/**
 * Sends a chat message (as its JSON) to the other side of its conversation as a SIP MESSAGE.
 */
public class MsgSender {

    private static final String TAG = "MsgSender";

    private MsgSender() {
    }

    /**
     * @return true when the message was handed to the SIP core
     */
    public static boolean sendMsg(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return false;
        }
        String to = ChatMsg.getRemoteCode(chatMsg);
        LinphoneCore core = CoreHolder.getCore();
        if (TextUtils.isEmpty(to) || core == null) {
            LogUtils.e(TAG, "sendMsg: no receiver or no SIP core");
            return false;
        }
        String json = GsonHelper.getInstance().getGson().toJson(chatMsg);
        LinphoneChatRoom room = core.getOrCreateChatRoom(CallManager.getSipUri(core, to, null));
        if (room == null) {
            return false;
        }
        LinphoneChatMessage message = room.createLinphoneChatMessage(json);
        room.sendChatMessage(message);
        LogUtils.d(TAG, "sendMsg id=" + chatMsg.getId() + " to=" + to);
        return true;
    }
}
