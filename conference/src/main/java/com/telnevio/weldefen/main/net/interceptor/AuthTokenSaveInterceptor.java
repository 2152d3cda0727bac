/*
 * OkHttp interceptor that lets the request proceed, then reads x-auth-token from the response and
 * stores it in AccountMemory when it differs from the saved token. The response itself is returned
 * unchanged.
 */
package com.telnevio.weldefen.main.net.interceptor;

import android.text.TextUtils;

import com.telnevio.weldefen.main.data.account.AccountMemory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 保存新token(auth2)的拦截器
 * 若Responce中存在新token，则更新本地存储
 */
public class AuthTokenSaveInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);

        // 从Header中获取新token
        String token = response.header("x-auth-token");

        // 若新token与现有token不同，进行更新
        if (!TextUtils.isEmpty(token)) {
            String oldToken = AccountMemory.getInstance().getToken();
            // An equal token causes no update call, and an absent or empty header leaves the saved
            // token as it is.
            if (!token.equals(oldToken)) {
                AccountMemory.getInstance().updateToken(token, true);
            }
        }

        return response;
    }
}
