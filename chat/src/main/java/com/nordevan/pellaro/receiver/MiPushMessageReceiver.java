/*
 * Receives MiPush SDK callbacks for command results, pass-through messages, notification arrivals
 * and notification clicks. Command results cache the reg id or alias in instance fields and store
 * a newly registered reg id as the session push token. Every command result then calls
 * PushRegisterApi.pushRegister. The three message callbacks share one path: the content string is
 * parsed with the shared Gson into a PushReceiveMsg, and its ChatMsg is pulled out.
 * PushMessageHandler.handleCallMessage then decides whether the message goes further. Arrival
 * paths pass it to a new CallMessageHandler, while a click starts the activity that
 * PushMessageHandler.buildIntent builds.
 */
package com.nordevan.pellaro.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.message.CallMessageHandler;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.fcm.PushMessageHandler;
import com.nordevan.pellaro.model.PushReceiveMsg;
import com.nordevan.pellaro.retorfit.request.PushRegisterApi;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.linphone.core.LinphoneCore;

/**
 * Description :
小米推送
 */

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Log tag for this receiver, also passed into PushMessageHandler.handleCallMessage so that its
     * log lines carry the same tag.
     */
    private static final String TAG = "MiPushMessageReceiver";
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mAccount;
    /**
     * Alias from the latest successful set-alias or unset-alias result, or from any incoming
     * message whose alias is non-empty.
     */
    private String mAlias;
    /**
     * Reg id from the latest successful register result, written by both onCommandResult and
     * onReceiveRegisterResult.
     */
    private String mRegId;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    /**
     * Caches the reg id (stored as the push token that registration sends) or alias only when the
     * result code is 0.
     * PushRegisterApi.pushRegister("MIUI") is then called after every command result, whatever the
     * command or outcome.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First and second command arguments, or null when the list is null or too short. For
        // register, the first argument is the reg id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                // The token is stored before the pushRegister call at the end of this method, so
                // it is already in SessionConfig when that call runs.
                SessionConfig.setPushToken(mRegId);
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }

        } else if ("unset-alias".equals(command)) {
            // A successful unset-alias also writes the first argument into mAlias rather than
            // clearing it.
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }

        } else {
            message.getReason();
        }
        LogUtils.i(TAG, "onCommandResult:PushRequest.pushRegister message.getResultCode()=" + message.getResultCode()
                + "  cmdArg1=" + cmdArg1);
        PushRegisterApi.pushRegister("MIUI");
    }


    /**
     * Handles a message delivered without a system notification. Empty content, a null parse
     * result and a missing ChatMsg each end the method after a log line.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.w(TAG, "onReceivePassThroughMessage is called. " + message.toString());

        if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }


        // The core may be null; notifications are cleared only when a core exists and reports a
        // call in progress. This check runs before the content check, so it applies even to empty
        // messages.
        LinphoneCore lc = CoreHolder.getCore();
        if (lc != null && lc.isIncall()) {
            LogUtils.i(TAG, "onNotificationMessageArrived clearNotification");
            MiPushClient.clearNotification(context);
        }
        String msgstr = message.getContent();
        if (StringUtils.isEmpty(msgstr)) {
            LogUtils.i(TAG, "onReceivePassThroughMessage content->error");
            return;
        }
        Gson gson = GsonHelper.getInstance().getGson();
        // A JSON null body gives null here, which the next check catches.
        PushReceiveMsg pushMsg = gson.fromJson(msgstr, PushReceiveMsg.class);
        if (pushMsg == null) {
            LogUtils.i(TAG, "onReceivePassThroughMessage push消息解析失败");
            return;
        }
        ChatMsg chatMsg = pushMsg.getChatMsg();
        if (chatMsg == null) {
            LogUtils.i(TAG, "onReceivePassThroughMessage chatMsg->error");
            return;
        }
        // 通话相关消息处理
        boolean dealCallMsg = PushMessageHandler.handleCallMessage(context, TAG, chatMsg);
        // When handleCallMessage returns false, clearNotification runs. When it returns true, the
        // message goes on to a CallMessageHandler instead.
        if (!dealCallMsg) {
            LogUtils.i(TAG, "onReceivePassThroughMessage:dealCallMsg false");
            MiPushClient.clearNotification(context);
        } else {
            CallMessageHandler messageHandler = new CallMessageHandler(context, true);
            messageHandler.handle(chatMsg);
        }
    }

    /**
     * Same checks as the pass-through path. Here clearNotification runs at the end on every path
     * that gets past the chat message check, whatever handleCallMessage returns. The early returns
     * skip it unless the in-call branch already ran it.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String msgstr = message.getContent();
        LogUtils.i(TAG, "onNotificationMessageArrived content->" + msgstr);
        if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        LinphoneCore lc = CoreHolder.getCore();
        if (lc != null && lc.isIncall()) {
            LogUtils.i(TAG, "onNotificationMessageArrived clearNotification");
            MiPushClient.clearNotification(context);
        }
        if (StringUtils.isEmpty(msgstr)) {
            LogUtils.e(TAG, "onNotificationMessageArrived content->error");
            return;
        }
        Gson gson = GsonHelper.getInstance().getGson();
        PushReceiveMsg pushMsg = gson.fromJson(msgstr, PushReceiveMsg.class);
        if (pushMsg == null) {
            LogUtils.e(TAG, "onNotificationMessageArrived push消息解析失败");
            return;
        }
        ChatMsg chatMsg = pushMsg.getChatMsg();
        if (chatMsg == null) {
            LogUtils.e(TAG, "onNotificationMessageArrived chatMsg->error");
            return;
        }
        LogUtils.i(TAG, "onNotificationMessageArrived:msgId=" + chatMsg.getId());
        // 通话相关消息处理
        boolean dealCallMsg = PushMessageHandler.handleCallMessage(context, TAG, chatMsg);
        if (!dealCallMsg) {
            LogUtils.i(TAG, "onNotificationMessageArrived:dealCallMsg false");
        } else {
            CallMessageHandler messageHandler = new CallMessageHandler(context, true);
            messageHandler.handle(chatMsg);
        }
        MiPushClient.clearNotification(context);
    }

    /**
     * Runs when the user taps a notification. All notifications are cleared before parsing. The
     * content is not checked for emptiness first, but Gson returns null for a null or empty
     * string, so such input leads to the first early return.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String msgstr = message.getContent();
        LogUtils.i(TAG, "onNotificationMessageClicked content=" + msgstr + "\nmessage=" + message.toString());
        MiPushClient.clearNotification(context);
        Gson gson = GsonHelper.getInstance().getGson();
        PushReceiveMsg pushMsg = gson.fromJson(msgstr, PushReceiveMsg.class);
        if (pushMsg == null) {
            LogUtils.i(TAG, "onPushMsg push消息解析失败");
            return;
        }
        ChatMsg chatMsg = pushMsg.getChatMsg();
        if (chatMsg == null) {
            LogUtils.i(TAG, "onPushMsg push消息实体为空chatMsg is null");
            return;
        }
        boolean handle = PushMessageHandler.handleCallMessage(context, TAG, chatMsg);
        LogUtils.i(TAG, "onPushMsg:需要后续处理吗？handle=" + handle);
        // The raw content string, not the parsed ChatMsg, is what buildIntent receives, and the
        // activity starts only when handleCallMessage returns true.
        if (handle) {
            context.startActivity(PushMessageHandler.buildIntent(context, msgstr));
        }
    }

    /**
     * Only records the reg id on a successful register. Storing the push token and calling
     * pushRegister happen only in onCommandResult.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command) && message.getResultCode() == 0) {
            mRegId = cmdArg1;
        }
    }

}
