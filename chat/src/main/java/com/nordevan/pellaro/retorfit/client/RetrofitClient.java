package com.nordevan.pellaro.retorfit.client;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.retorfit.api.ApiService;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.retorfit.factory.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit over the shared OkHttp client, one instance per base URL (main, file, cloud… servers from
 * {@link ApiUrls}). The base URL is read on each call, so a new server config takes effect at once.
 */
public class RetrofitClient {

    private static volatile RetrofitClient sInstance;

    private final Map<String, Retrofit> retrofits = new HashMap<>();

    /** Answers are handed to the callbacks on the main thread, as the screens expect. */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static RetrofitClient getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitClient.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitClient();
                }
            }
        }
        return sInstance;
    }

    public synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(HttpClientFactory.getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    public <T> T create(String baseUrl, Class<T> service) {
        return getRetrofit(baseUrl).create(service);
    }

    /** The app API on the main server. */
    public ApiService getService() {
        return create(ApiUrls.getMainServer(), ApiService.class);
    }

    /** The app API on the file server (uploads). */
    public ApiService getFileService() {
        return create(ApiUrls.getFileServer(), ApiService.class);
    }

    /** The network came back: drop the old connections so the next requests open fresh ones. */
    public synchronized void onNetworkConnected() {
        retrofits.clear();
        HttpClientFactory.reset();
    }
}
