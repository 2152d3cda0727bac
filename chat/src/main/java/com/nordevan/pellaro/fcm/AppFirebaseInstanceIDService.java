/*
 * Reacts to a Firebase instance-ID token refresh by logging the new token and posting a message to
 * a Handler. The handler then asks PushRegisterApi to register for FCM push, but only while
 * ActivityStack reports at least one activity. The token string itself is not passed on from here.
 */
package com.nordevan.pellaro.fcm;

import android.os.Handler;
import android.os.Message;

import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.utils.LogUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * @description:Tokenをマナージメントするクラス
 *                      サーバ側Tokenをアップデートする
 */

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "AppFirebaseInstance";

    private static final int MSG_WHAT_TOKEN = 1;

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.info(TAG, "onTokenRefresh->token: " + refreshedToken);

        Message message = new Message();
        message.what = MSG_WHAT_TOKEN;
        // Posting defers the registration to the handler's thread, so it runs after onTokenRefresh
        // has returned.
        handler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service. The
     * field initializer runs at construction, so that thread must have a looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_TOKEN) {
                // With no activities on the stack, the refresh is logged and then dropped, and
                // nothing retries it later.
                if (ActivityStack.getInstance().getActivityCount() > 0) {
                    LogUtils.info(TAG, "AppFirebaseInstanceIDService:PushRequest.pushRegister");
                    PushRegisterApi.pushRegister("FCM");
                }
            }
        }
    };
}
