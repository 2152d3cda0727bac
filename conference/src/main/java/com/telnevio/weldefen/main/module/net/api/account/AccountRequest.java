/*
 * Builds the account requests for logout, SMS code, phone login and visitor login. Each one fills
 * a HashMap with the common fields, adds its own fields, and sends the map through AccountService
 * from ServiceFactory. enqueueRequest then delivers the reply to the NotLoginCallback. The login
 * calls return the reply as BaseEntity<Account>.
 */
package com.telnevio.weldefen.main.module.net.api.account;

import android.text.TextUtils;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.net.api.ApiRequestHelper;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class AccountRequest extends ApiRequestHelper {

    /**
     * 退出登录
     */
    public static int logout(NotLoginCallback<BaseEntity<Object>> callback) {
        Map<String, String> params = new HashMap<>();
        // The common fields go in first, so any field put afterwards with the same key replaces
        // the common value.
        addCommonFields(params);

        Call<BaseEntity<Object>> call = ServiceFactory.createService(AccountService.class)
                .logout(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 发送短信验证码
     */
    public static int sendSmsCode(String phone, String countryCode, NotLoginCallback<BaseEntity<Object>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        params.put("phone", phone);
        params.put("countryCode", countryCode);

        Call<BaseEntity<Object>> call = ServiceFactory.createService(AccountService.class)
                .sendSmsCode(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 通过手机号登录
     * 接口地址  /weldefen-ms/user/phone-login
     * 请求方式  POST
     */
    public static int loginByPhone(String phone, String verifyCode, String uuid, NotLoginCallback<BaseEntity<Account>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        // The uuid field is left out entirely when uuid is null or empty, rather than sent as a
        // blank value.
        if (!TextUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }

        Call<BaseEntity<Account>> call = ServiceFactory.createService(AccountService.class)
                .loginByPhone(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 游客登录
     */
    public static int loginAsVisitor(String accountId, String uuid, NotLoginCallback<BaseEntity<Account>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        params.put("accountId", accountId);
        // Unlike loginByPhone, uuid is put here without an emptiness check.
        params.put("uuid", uuid);
        // isOversea is always sent as the fixed string "0".
        params.put("isOversea", "0");


        Call<BaseEntity<Account>> call = ServiceFactory.createService(AccountService.class)
                .loginAsVisitor(params);
        return enqueueRequest(call, callback);
    }
}
