package com.nordevan.pellaro.core.message;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.chat.ConfTipActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.LogUtils;

import org.linphone.core.LinphoneCore;

import java.util.List;

/**
 * Acts on a call-related message that reached the app by push: a one-to-one call wakes the SIP
 * registration so that the waiting INVITE is delivered, a group meeting invitation opens the
 * invitation screen.
 */
public class CallMessageHandler {

    private static final String TAG = "CallMessageHandler";

    private final Context context;
    private final boolean fromPush;

    public CallMessageHandler(Context context, boolean fromPush) {
        this.context = context == null ? null : context.getApplicationContext();
        this.fromPush = fromPush;
    }

    /** True for the message types this handler acts on. */
    public static boolean isCallMessage(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return false;
        }
        String type = chatMsg.getType();
        return ChatMsg.TYPE_CALL.equals(type) || ChatMsg.TYPE_VIDEO_CALL.equals(type)
                || ChatMsg.TYPE_CONFERENCE_INVITE.equals(type);
    }

    public void handle(ChatMsg chatMsg) {
        process(chatMsg);
    }

    /**
     * @return true when the message was acted on
     */
    public boolean process(ChatMsg chatMsg) {
        if (!isCallMessage(chatMsg) || context == null) {
            return false;
        }
        String type = chatMsg.getType();
        LogUtils.info(TAG, "process type=" + type + " fromPush=" + fromPush);
        if (ChatMsg.TYPE_CONFERENCE_INVITE.equals(type)) {
            String groupCode = chatMsg.getGcode();
            if (TextUtils.isEmpty(groupCode)) {
                return false;
            }
            ConfTipActivity.start(context, groupCode, chatMsg.getGname(), getConference(chatMsg));
            return true;
        }
        // A one-to-one call: nothing to do while a call runs; otherwise the SIP account registers
        // again so that the server hands over the waiting INVITE.
        if (CallManager.getInstance().isInCall()) {
            LogUtils.info(TAG, "process: already in a call");
            return false;
        }
        LinphoneCore core = CoreHolder.getCore();
        if (core == null) {
            CoreHolder.getInstance().start();
            core = CoreHolder.getCore();
        }
        if (core != null) {
            CallManager.getInstance().attachCore(core);
            core.refreshRegisters();
        }
        return true;
    }

    private static String getConference(ChatMsg chatMsg) {
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            return null;
        }
        List<ChatMsg.Body.DataList> list = body.getMlist();
        if (list != null) {
            for (ChatMsg.Body.DataList data : list) {
                if (data != null && !TextUtils.isEmpty(data.getConference())) {
                    return data.getConference();
                }
            }
        }
        return body.getContent();
    }
}
