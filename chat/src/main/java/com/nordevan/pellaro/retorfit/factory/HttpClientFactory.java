package com.nordevan.pellaro.retorfit.factory;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the app's OkHttp clients (Retrofit and Glide share them). Each request carries the session: the user code,
 * the token, the device id and the language, as headers the server reads.
 */
public class HttpClientFactory {

    private static final String TAG = "HttpClientFactory";

    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_USER = "user-code";
    public static final String HEADER_DEVICE = "device-id";
    public static final String HEADER_LANG = "lang";
    public static final String HEADER_PLATFORM = "platform";

    private static volatile OkHttpClient sClient;

    /** Called once by the Application: builds the shared client. */
    public static void init() {
        getClient();
    }

    public static OkHttpClient getClient() {
        if (sClient == null) {
            synchronized (HttpClientFactory.class) {
                if (sClient == null) {
                    sClient = createOkHttpClient();
                }
            }
        }
        return sClient;
    }

    /** A new client with the session headers; timeouts fit block uploads. */
    public static OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new SessionInterceptor())
                .build();
    }

    /** Drops the shared client, so the next request builds a new one (e.g. after the network came back). */
    public static void reset() {
        synchronized (HttpClientFactory.class) {
            if (sClient != null) {
                sClient.connectionPool().evictAll();
            }
            sClient = null;
        }
    }

    static class SessionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            try {
                String token = SessionConfig.getToken();
                String code = SessionConfig.getUserCode();
                if (!TextUtils.isEmpty(token)) {
                    builder.header(HEADER_TOKEN, token);
                }
                if (!TextUtils.isEmpty(code)) {
                    builder.header(HEADER_USER, code);
                }
                if (VanishApplication.getAppContext() != null) {
                    String deviceId = DeviceUtils.getDeviceId(VanishApplication.getAppContext());
                    if (!TextUtils.isEmpty(deviceId)) {
                        builder.header(HEADER_DEVICE, deviceId);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "session headers: " + e);
            }
            builder.header(HEADER_LANG, Locale.getDefault().getLanguage());
            builder.header(HEADER_PLATFORM, "android");
            return chain.proceed(builder.build());
        }
    }
}
