/*
 * Declares the Retrofit endpoints used by LogReportRequest. One is a multipart log upload whose
 * parts come from a map, and one is a form-encoded report; both are parsed into
 * BaseEntity<Object>.
 */
package com.telnevio.weldefen.main.api.report;

import com.telnevio.core.retrofit.BaseEntity;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface LogReportService {

    @Multipart
    @POST("/weldefen-ms/client-log/upload")
    Call<BaseEntity<Object>> uploadLog(
            @PartMap Map<String, RequestBody> part);

    @POST("/weldefen-ms/user/report")
    @FormUrlEncoded
    Call<BaseEntity<Object>> report(
            @FieldMap Map<String, String> params);
}
