/*
 * Sends conference settings supplied by the caller, adding the common fields before enqueuing the
 * call through ConferenceSettingService.
 */
package com.telnevio.weldefen.main.net.api.setting;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.retrofit.BusinessCallback;
import com.telnevio.weldefen.main.net.api.ApiRequestHelper;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import java.util.Map;

import retrofit2.Call;

public class ConferenceSettingRequests extends ApiRequestHelper {

    /**
     * 设置会议
     * @param params 会议设置参数
     */
    public static int setConference(Map<String, String> params, BusinessCallback<BaseEntity<Object>> callback) {
        // The caller's map is changed in place, and the common keys overwrite any caller entries
        // with the same names.
        addCommonFields(params);

        Call<BaseEntity<Object>> call = ServiceFactory.createService(ConferenceSettingService.class).setConference(params);
        return enqueueRequest(call, callback);
    }
}
