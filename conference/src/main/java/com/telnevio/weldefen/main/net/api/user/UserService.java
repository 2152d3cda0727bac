/*
 * Retrofit endpoints for user profile calls. Two are form-encoded POSTs fed by a string map. The
 * third is a multipart POST whose parts map supplies both the uploaded file and the text fields.
 * Each returns a Call that has not yet run, for UserRequests to enqueue.
 */
package com.telnevio.weldefen.main.net.api.user;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.domain.account.ReplaceHead;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface UserService {
    /**
     * 更新用户信息
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/user/update-user-info")
     Call<BaseEntity<Object>> updateUserInfo(@FieldMap Map<String, String> params);

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/user/get-user-info")
    Call<BaseEntity<Account>> getUserInfo(@FieldMap Map<String, String> params);

    /**
     * 修改头像
     */
    @Multipart
    @POST("/weldefen-ms/user/change-avatar")
    Call<BaseEntity<ReplaceHead>> changeAvatar(@PartMap Map<String,RequestBody> map);
}
