package com.nordevan.pellaro.retorfit.api;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Push registration of this device (FCM / MIUI / EMUI token) with the server, and logout.
 */
public class PushRegisterApi {

    private static String sPushType = "FCM";

    /** Registers the last known push token, if logged in. */
    public static void register() {
        register(sPushType);
    }

    public static void register(String pushType) {
        if (!TextUtils.isEmpty(pushType)) {
            sPushType = pushType;
        }
        if (!SessionConfig.isLoggedIn()) {
            return;
        }
        // FCM keeps its token itself; the other push services' tokens are stored as they hand them in
        String token = "FCM".equals(sPushType) ? FirebaseInstanceId.getInstance().getToken() : SessionConfig.getPushToken();
        ApiSupport.send(ApiSupport.main().pushRegister(sPushType, ApiSupport.nz(token), ApiSupport.deviceId()), null);
    }

    /** A push service handed a (new) token: register it. */
    public static void pushRegister(String pushType) {
        register(pushType);
    }

    /** Stops pushes to this device. */
    public static void unregister(ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().pushUnregister(ApiSupport.deviceId()), callback);
    }

    /** Logs this device out on the server (its session and its push registration end). */
    public static void logout(ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().logout(ApiSupport.deviceId()), callback);
    }
}
