/*
 * Checks for an app update. It sends the common fields plus the installed version code and the
 * channel name as form fields through UpdateService, and enqueueRequest delivers a
 * BaseEntity<UpdateInfo> to the callback.
 */
package com.telnevio.weldefen.main.module.net.api.update;

import android.content.Context;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.channel.ChannelUtils;
import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.AppUtils;
import com.telnevio.weldefen.main.data.domain.UpdateInfo;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.net.api.ApiRequestHelper;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class UpdateRequest extends ApiRequestHelper {

    public static int checkUpdate(Context context, NotLoginCallback<BaseEntity<UpdateInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        // The version code comes from the application instance, not the context argument, and is
        // sent as its decimal string.
        params.put("innerVersion", AppUtils.getVersionCode(BaseApplication.getInstance()) + "");
        params.put("channel", ChannelUtils.getChannel(context));

        Call<BaseEntity<UpdateInfo>> call = ServiceFactory.createService(UpdateService.class)
                .checkUpdate(params);
        return enqueueRequest(call, callback);
    }
}
