package com.nordevan.pellaro.fcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.message.CallMessageHandler;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.PushReceiveMsg;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NotifyUtil;

/**
 * A push payload ({"payload": {...}}, as FCM, MiPush and HMS hand it in): call-related messages
 * go to CallMessageHandler, any other message shows its notification and wakes the data sync that
 * fetches it.
 */
public class PushMessageHandler {

    private static final String TAG = "PushMessageHandler";

    /** Extra of the launch intent that carries the push payload. */
    public static final String EXTRA_PUSH_MSG = "push_msg";

    private PushMessageHandler() {
    }

    /**
     * Handles an FCM data payload.
     *
     * @return true when the payload was a message of the logged-in user and was acted on
     */
    public static boolean handle(Context context, String tag, String payload) {
        LogUtils.info(tag, "handle payload=" + payload);
        if (TextUtils.isEmpty(payload) || context == null) {
            return false;
        }
        ChatMsg chatMsg = parse(payload);
        if (chatMsg == null) {
            LogUtils.info(tag, "handle: not a push message");
            return false;
        }
        if (!SessionConfig.isLoggedIn(context) || !UserManager.getInstance().isLoggedIn()) {
            LogUtils.info(tag, "handle: not logged in");
            return false;
        }
        if (handleCallMessage(context, tag, chatMsg)) {
            return new CallMessageHandler(context, true).process(chatMsg);
        }
        showNotification(chatMsg);
        DataSyncHelper.syncData(context);
        return true;
    }

    /** Call-related messages (one-to-one call, meeting invitation) the app acts on itself. */
    public static boolean handleCallMessage(Context context, String tag, ChatMsg chatMsg) {
        boolean call = CallMessageHandler.isCallMessage(chatMsg);
        LogUtils.info(tag, "handleCallMessage type=" + (chatMsg == null ? null : chatMsg.getType()) + " call=" + call);
        return call;
    }

    /** Whether the logged-in app deals with the message itself (else the system notification stays). */
    public static boolean shouldHandleInApp(Context context, String tag, ChatMsg chatMsg) {
        return chatMsg != null && SessionConfig.isLoggedIn(context) && handleCallMessage(context, tag, chatMsg);
    }

    /** Opens the app with the push payload (a notification tap). */
    public static Intent buildIntent(Context context, String payload) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PUSH_MSG, payload);
        return intent;
    }

    public static Intent buildPushIntent(Context context, String payload) {
        return buildIntent(context, payload);
    }

    private static ChatMsg parse(String payload) {
        try {
            PushReceiveMsg msg = GsonHelper.getInstance().getSafeGson().fromJson(payload, PushReceiveMsg.class);
            return msg == null ? null : msg.getChatMsg();
        } catch (Exception e) {
            LogUtils.e(TAG, "parse failed: " + e.getMessage());
            return null;
        }
    }

    private static void showNotification(ChatMsg chatMsg) {
        String title = !TextUtils.isEmpty(chatMsg.getGname()) ? chatMsg.getGname() : chatMsg.getSname();
        if (TextUtils.isEmpty(title)) {
            title = chatMsg.getScode();
        }
        String text = chatMsg.getBody() != null ? chatMsg.getBody().getContent() : null;
        if (TextUtils.isEmpty(text)) {
            text = chatMsg.getContent();
        }
        NotifyUtil.show(title, text == null ? "" : text);
    }
}
