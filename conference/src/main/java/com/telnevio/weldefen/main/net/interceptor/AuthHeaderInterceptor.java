/*
 * OkHttp interceptor that copies the current token from AccountMemory into the x-auth-token header
 * of each outgoing request. The token is read for each request, so a token replaced mid-session is
 * used from the next call on.
 */
package com.telnevio.weldefen.main.net.interceptor;

import android.text.TextUtils;

import com.telnevio.weldefen.main.data.account.AccountMemory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http auth拦截器，用于添加auth头
 */
public class AuthHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        // 获取原始的originalRequest
        Request originalRequest = chain.request();

        // 获取originalRequest的创建者builder
        Request.Builder builder = originalRequest.newBuilder();

        // 获取auth2，添加到请求头
        String token = AccountMemory.getInstance().getToken();
        // With no token the request goes out without the header; header() replaces any existing
        // value instead of adding a second one.
        if (!TextUtils.isEmpty(token)) {
            builder.header("x-auth-token", token);
        }

        // 创建新的Request
        Request newRequest = builder.build();

        return chain.proceed(newRequest);
    }
}
