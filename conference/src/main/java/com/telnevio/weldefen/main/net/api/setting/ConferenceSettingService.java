/*
 * Retrofit endpoint that POSTs the settings map, form-encoded, to the conference set path and
 * returns a Call that has not yet run.
 */
package com.telnevio.weldefen.main.net.api.setting;

import com.telnevio.core.retrofit.BaseEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConferenceSettingService {

    /**
     * 设置会议
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/conference/set")
    Call<BaseEntity<Object>> setConference(@FieldMap Map<String, String> params);
}
