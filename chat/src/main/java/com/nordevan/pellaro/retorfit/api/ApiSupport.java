/*
 * Static helpers that take the Retrofit services from the RetrofitClient singleton, read the app
 * context and device id, build plain-text and file form parts, and run calls either queued or on
 * the calling thread.
 */
package com.nordevan.pellaro.retorfit.api;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.client.RetrofitClient;
import com.nordevan.pellaro.utils.DeviceUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Shared plumbing of the api classes: the services, form parts, and calls sent without a screen's callback.
 */
final class ApiSupport {

    private ApiSupport() {
    }

    static ApiService main() {
        return RetrofitClient.getInstance().getService();
    }

    static ApiService file() {
        return RetrofitClient.getInstance().getFileService();
    }

    static Context context() {
        return VanishApplication.getAppContext();
    }

    static String deviceId() {
        Context context = context();
        // With no context yet, or a null id, the result is "" rather than null, so callers can put
        // it straight into a request.
        return context == null ? "" : nz(DeviceUtils.getDeviceId(context));
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static RequestBody text(Object value) {
        // A null value becomes an empty text part, not the string "null".
        return RequestBody.create(MediaTypes.TEXT_PLAIN, value == null ? "" : String.valueOf(value));
    }

    static MultipartBody.Part filePart(String name, File file) {
        // An absent or deleted file gives a null part instead of a body that would fail when read.
        if (file == null || !file.exists()) {
            return null;
        }
        // The media type depends only on the file name, not on its content.
        MediaType type = MediaTypes.forFile(file.getName());
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(type, file));
    }

    /** Sends the call; the callback may be null (fire and forget). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void send(Call call, Callback callback) {
        if (callback == null) {
            // Retrofit's enqueue needs a non-null callback, so a no-op one stands in and the
            // answer is dropped.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call c, retrofit2.Response r) {
                }

                @Override
                public void onFailure(Call c, Throwable t) {
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /** Runs the call on this thread; the answer's body, or null on any failure. */
    static <T> T execute(Call<T> call) {
        // This blocks, so it must not run on Android's main thread.
        try {
            retrofit2.Response<T> response = call.execute();
            // A non-2xx answer and a thrown error both give null, so callers cannot tell failure
            // from an empty body.
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
