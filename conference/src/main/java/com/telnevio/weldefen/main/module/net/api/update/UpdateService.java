/*
 * Declares the form-encoded POST to /weldefen-ms/tool/app-update, whose map entries become form
 * fields and whose reply is parsed into BaseEntity<UpdateInfo>.
 */
package com.telnevio.weldefen.main.module.net.api.update;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.domain.UpdateInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UpdateService {

    @POST("/weldefen-ms/tool/app-update")
    @FormUrlEncoded
    Call<BaseEntity<UpdateInfo>> checkUpdate(@FieldMap Map<String, String> paramsMap);
}
