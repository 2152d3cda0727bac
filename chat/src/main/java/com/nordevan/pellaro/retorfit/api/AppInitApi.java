package com.nordevan.pellaro.retorfit.api;

import android.content.Context;

import com.nordevan.pellaro.model.WebAppAuthResult;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.client.RetrofitClient;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ServersConfig;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Start-up calls: the server config (initApp at launch and after login, refreshConfig on each return to the
 * foreground), the channel, feedback and the web-app authorisation check.
 */
public class AppInitApi {

    private static final String TAG = "AppInitApi";
    public static final String PLATFORM = "android";

    /** Launch: asks the server config and keeps it. */
    public static void initApp() {
        initApp(null, ApiSupport.deviceId());
    }

    public static void initApp(ApiCallback<Object> callback) {
        initApp(callback, ApiSupport.deviceId());
    }

    /** After login (with the device id): asks the server config and keeps it; the callback gets the envelope. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void initApp(final ApiCallback<Object> callback, String deviceId) {
        Context context = ApiSupport.context();
        String version = "";
        String channel = "";
        if (context != null) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                version = "";
            }
            channel = ApiSupport.nz(DeviceUtils.getChannel(context));
        }
        ApiSupport.main().initApp(ApiSupport.nz(deviceId), PLATFORM, ApiSupport.nz(version), channel)
                .enqueue(new ConfigCallback((ApiCallback) callback));
    }

    /** Back in the foreground: refreshes the server config. */
    public static void refreshConfig() {
        ApiSupport.main().refreshConfig(ApiSupport.deviceId(), PLATFORM).enqueue(new ConfigCallback(null));
    }

    /** Before the post-login initApp: drops the connections and clients of the previous session. */
    public static void clearSession() {
        RetrofitClient.getInstance().onNetworkConnected();
    }

    public static void uploadChannel(ApiCallback<BaseEntity<Object>> callback, String channel) {
        ApiSupport.send(ApiSupport.main().uploadChannel(ApiSupport.nz(channel)), callback);
    }

    /** Sends the feedback text with up to four images and one recording. */
    public static void uploadFeedback(final Callback<BaseEntity<Object>> callback, String userId, String token, String content,
                                      File image1, File image2, File image3, File image4, File audio) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        File[] images = {image1, image2, image3, image4};
        for (int i = 0; i < images.length; i++) {
            MultipartBody.Part part = ApiSupport.filePart("image" + (i + 1), images[i]);
            if (part != null) {
                parts.add(part);
            }
        }
        MultipartBody.Part audioPart = ApiSupport.filePart("audio", audio);
        if (audioPart != null) {
            parts.add(audioPart);
        }
        ApiSupport.file().uploadFeedback(ApiSupport.text(userId), ApiSupport.text(token), ApiSupport.text(content), parts)
                .enqueue(new Callback<BaseEntity<Object>>() {
                    @Override
                    public void onResponse(Call<BaseEntity<Object>> call, Response<BaseEntity<Object>> response) {
                        if (callback != null) {
                            callback.onResponse(call, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseEntity<Object>> call, Throwable t) {
                        if (callback != null) {
                            callback.onFailure(call, t);
                        }
                    }
                });
    }

    public static void checkWebAppAuth(String url, ApiCallback<BaseEntity<WebAppAuthResult>> callback) {
        ApiSupport.send(ApiSupport.main().checkWebAppAuth(ApiSupport.nz(url)), callback);
    }

    /** The rating of a finished call (rating 1..5, or -1 when only problems are given); the callback may be null. */
    public static void submitCallRating(String callId, int rating, String problems, int rtpSent, int rtpReceived,
                                        int durationSeconds, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().submitCallRating(ApiSupport.nz(callId), rating, ApiSupport.nz(problems), rtpSent,
                rtpReceived, durationSeconds), callback);
    }

    /** Keeps the server config of an answer, then hands the answer on. */
    private static class ConfigCallback implements Callback<BaseEntity<ServersConfig>> {
        private final ApiCallback<BaseEntity<ServersConfig>> next;

        ConfigCallback(ApiCallback<BaseEntity<ServersConfig>> next) {
            this.next = next;
        }

        @Override
        public void onResponse(Call<BaseEntity<ServersConfig>> call, Response<BaseEntity<ServersConfig>> response) {
            BaseEntity<ServersConfig> entity = response.isSuccessful() ? response.body() : null;
            if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null
                    && entity.getPayload().getServers() != null) {
                if (ApiUrls.saveServers(entity.getPayload().getServers())) {
                    LogUtils.log(TAG, "main server now " + ApiUrls.getMainServer());
                }
            }
            if (next != null) {
                next.onResponse(call, response);
            }
        }

        @Override
        public void onFailure(Call<BaseEntity<ServersConfig>> call, Throwable t) {
            LogUtils.log(TAG, "server config failed: " + t);
            if (next != null) {
                next.onFailure(call, t);
            }
        }
    }
}
