package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Logs the account's other clients out (their sessions end; this device stays logged in).
 */
public class LogoutApi {

    public static void logoutOtherClient(ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().logoutOtherClient(ApiSupport.deviceId()), callback);
    }
}
