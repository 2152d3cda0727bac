/*
 * Maps each AccountRequest call to a form-encoded POST under /weldefen-ms, sending every map entry
 * as a form field. Logout and SMS replies are parsed into BaseEntity<Object>, and both logins into
 * BaseEntity<Account>.
 */
package com.telnevio.weldefen.main.module.net.api.account;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.account.Account;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccountService {

    @POST("/weldefen-ms//user/logout")
    @FormUrlEncoded
    Call<BaseEntity<Object>> logout(@FieldMap Map<String, String> paramsMap);

    @POST("/weldefen-ms/tool/send-sms")
    @FormUrlEncoded
    Call<BaseEntity<Object>> sendSmsCode(@FieldMap Map<String, String> params);

    @POST("/weldefen-ms/user/phone-login")
    @FormUrlEncoded
    Call<BaseEntity<Account>> loginByPhone(@FieldMap Map<String, String> params);

    @POST("/weldefen-ms/user/visitors-to-login")
    @FormUrlEncoded
    Call<BaseEntity<Account>> loginAsVisitor(@FieldMap Map<String, String> params);

}
