/*
 * Handles three callbacks from the Huawei push service. On a notification click it cancels that
 * notification and, if the payload parses to a chat message the app should handle, opens the
 * screen that PushMessageHandler builds. A pass-through message is decoded as UTF-8 JSON; it is
 * either processed by CallMessageHandler or has its notification cancelled. A new token is saved,
 * and tokenHandler registers it with the server only while an activity is open.
 */
package com.nordevan.pellaro.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.message.CallMessageHandler;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.model.PushReceiveMsg;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.fcm.PushMessageHandler;
import com.huawei.hms.support.api.push.PushReceiver;

/**
 * 类描述：华为push服务接收者
 */

public class HuaweiPushReceiver extends PushReceiver {
    private final static String TAG = "HuaweiPushReceiver";


    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        //不管用户点了通知栏哪个按钮，都会收到通知栏点击事件。
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // The notification is cancelled by this id; 0 means no id was given.
            int notifyId = extras.getInt("pushNotifyId", 0);
            LogUtils.debug(TAG, "onEvent:收到通知栏消息点击事件,notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // Runs for every event type, not only clicks; only events that carry a pushMsg payload go
        // further.
        String msg = extras.getString("pushMsg");
        if (TextUtils.isEmpty(msg)) {
            LogUtils.debug(TAG, "onEvent:message is null>error!");
            return;
        }
        PushReceiveMsg pushReceiveMsg = GsonHelper.getInstance().getSafeGson().fromJson(msg, PushReceiveMsg.class);
        if (pushReceiveMsg == null) {
            LogUtils.info(TAG, "onPushMsg push消息解析失败");
            return;
        }

        ChatMsg chatMsg = pushReceiveMsg.getChatMsg();
        if (chatMsg == null) {
            LogUtils.info(TAG, "onPushMsg push消息实体为空chatMsg is null");
            return;
        }
        // Same decision as in onPushMsg, but here a positive result opens an activity instead of
        // processing the message in place.
        boolean handle = PushMessageHandler.shouldHandleInApp(context, TAG, chatMsg);
        LogUtils.info(TAG, "onEvent:需要后续处理吗？handle=" + handle);
        if (handle) {
            Intent intent = PushMessageHandler.buildPushIntent(context, msg);
            context.startActivity(intent);
        }
        // The superclass is called only when parsing succeeds; each early return above skips it.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Any exception, such as an unknown charset or a JSON error, is caught below and
            // printed as a stack trace.
            String content = new String(msg, "UTF-8");
            LogUtils.info(TAG, "onPushMsg:收到一条Push消息： " + content);
            PushReceiveMsg pushReceiveMsg = GsonHelper.getInstance().getSafeGson().fromJson(content, PushReceiveMsg.class);
            if (pushReceiveMsg == null) {
                LogUtils.info(TAG, "onPushMsg push消息解析失败");
                return false;
            }

            ChatMsg chatMsg = pushReceiveMsg.getChatMsg();
            if (chatMsg == null) {
                LogUtils.info(TAG, "onPushMsg push消息实体为空chatMsg is null");
                return false;
            }
            LogUtils.info(TAG, "onPushMsg:msgId=" + chatMsg.getId());
            boolean handle = PushMessageHandler.shouldHandleInApp(context, TAG, chatMsg);
            // If the app handles the message, CallMessageHandler processes it with the flag true;
            // otherwise only the notification with the bundle's id is cancelled.
            if (handle) {
                CallMessageHandler handler = new CallMessageHandler(context, true);
                handler.process(chatMsg);
            } else {
                int notifyId = bundle.getInt("pushNotifyId", 0);
                LogUtils.debug(TAG, "onPushMsg: notifyId:" + notifyId);
                if (0 != notifyId) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notifyId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on every path, including success.
        return false;
    }

    @Override
    public void onPushState(Context context, boolean state) {
        super.onPushState(context, state);
        LogUtils.info(TAG, "onPushState:pushState=" + state);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the receiver, so
     * registration runs on that thread; what 1 requests registration.
     */
    Handler tokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // With no activity open, the token is only stored and not registered.
                if(ActivityStack.getInstance().getStackSize()>0){
                    LogUtils.info(TAG, "HuaweiPushReceiver:PushRequest.pushRegister");
                    PushRegisterApi.register("EMUI");
                }
            }
        }
    };


    @Override
    public void onToken(Context context, String token, Bundle extras) {

        String belongId = extras.getString("belongId");
        LogUtils.info(TAG,
                "获取token和belongId成功，belongId = " + belongId);
        // Saved before posting, so the token is kept even when registration is skipped.
        SessionConfig.setPushToken(token);
        Message message = new Message();
        message.what = 1;
        tokenHandler.sendMessage(message);
    }

}
