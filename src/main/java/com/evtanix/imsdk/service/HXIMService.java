/*
 * Handles requests that arrive through IpcService by dispatching on the "action" string in the
 * request Bundle. Each recognised action reads its arguments from fixed Bundle keys. It then
 * passes them to the application's ImClientManager instance, along with a callback tied to the
 * numeric action for returning the result. Configuration can arrive either with login or through
 * init_config, and is stored in the shared HXIMConfigure instance.
 */
package com.evtanix.imsdk.service;

import android.os.Bundle;

import com.evtanix.imsdk.config.HXIMConfigure;
import com.evtanix.imsdk.ipc.service.IpcService;
import com.evtanix.imsdk.log.Logger;

import java.io.Serializable;

public class HXIMService extends IpcService {

    /**
     * Binds the callback to this service and to the numeric action of the current request.
     */
    private com.evtanix.imsdk.remote.callback.ResultCallback createResultCallback(int action) {
        return new ServiceResultCallback(this, action);
    }

    private com.evtanix.imsdk.remote.callback.StatusCallback createStatusCallback(int action) {
        return new ServiceStatusCallback(this, action);
    }

    @Override
    protected void handleAction(int action, Bundle args) {
        // The numeric action only keys the callbacks; this string chooses the operation.
        String mioAction = args.getString("action");
        com.evtanix.imsdk.remote.callback.ResultCallback callback = createResultCallback(action);
        if ("login".equals(mioAction)) {
            Logger.getInstance().debug("HXIMService->onSystemMessage:onRequest action=login ", null);
            String username = args.getString("username");
            String password = args.getString("password");
            String pushPlatform = args.getString("push_type");
            String pushToken = args.getString("push_token");
            Serializable configure = args.getSerializable("config");
            // The config is optional for login. When present, it is applied before the login call,
            // so the login runs with it.
            if (configure != null) {
                HXIMConfigure config = (HXIMConfigure) configure;
                Logger.getInstance().debug("HXIMService:onRequest->login configure=" + config.toString(), null);
                HXIMConfigure.get().setData(config);
            }
            ImClientManager.getInstance(getApplication()).login(this, username, password, pushPlatform, pushToken, callback);
        } else if ("logout".equals(mioAction)) {
            ImClientManager.getInstance(getApplication()).logout(this, callback);
        } else if ("set_push_token".equals(mioAction)) {
            String pushPlatform = args.getString("push_type");
            String pushToken = args.getString("push_token");
            ImClientManager.getInstance(getApplication()).setPushToken(this, pushPlatform, pushToken, callback);
        } else if ("send".equals(mioAction)) {
            String topic = args.getString("topic");
            byte[] body = args.getByteArray("body");
            ImClientManager.getInstance(getApplication()).send(this, topic, body, callback);
        } else if ("init_config".equals(mioAction)) {
            // Unlike login, this branch stores the config even when it is null, and it replies at
            // once with a null result.
            HXIMConfigure configure = (HXIMConfigure) args.getSerializable("config");
            Logger.getInstance().debug("HXIMService:onRequest->configure="+ (configure==null ? "" : configure.toString()), null);
            HXIMConfigure.get().setData(configure);
            callback.onResult(null);
        } else if ("add_state_notice".equals(mioAction)) {
            String username = args.getString("username");
            int noticeType = args.getInt("state_notice_type");
            ImClientManager.getInstance(getApplication()).addStateNotice(username, noticeType, callback);
        } else if ("remove_state_notice".equals(mioAction)) {
            String username = args.getString("username");
            int noticeType = args.getInt("state_notice_type");
            ImClientManager.getInstance(getApplication()).removeStateNotice(username, noticeType, callback);
        } else if ("get_login_status".equals(mioAction)) {
            Logger.getInstance().debug("HXIMService:onRequest->get_login_status", null);
            // Uses a static method and a status callback rather than the result callback created
            // above.
            ImClientManager.getLoginStatus(createStatusCallback(action));
        } else {
            // Unknown actions are only logged; the callback is never invoked, so the requester
            // gets no reply.
            Logger.getInstance().debug("HXIMService:onRequest->error action ="+mioAction, null);
        }
    }


}
