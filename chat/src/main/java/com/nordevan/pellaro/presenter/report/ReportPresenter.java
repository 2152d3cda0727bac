/*
 * Reports this installation's channel to the server. The stored "uploaded channel" skips the
 * request once it matches the current channel. Network info is sent to analytics on every call,
 * before that check. The callback, if any, gets true for an earlier or new successful upload and
 * false otherwise.
 */
package com.nordevan.pellaro.presenter.report;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.AppPrefs;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DeviceUtils;

/**
 * Reports this installation to the server once per channel (api/app/channel) and the network
 * state to analytics.
 */
public class ReportPresenter {

    /** Result of a report (may be null). */
    public interface ReportCallback {
        void onReported(boolean success);
    }

    /**
     * May be null; each report checks it first.
     */
    private final ReportCallback callback;

    public ReportPresenter(ReportCallback callback) {
        this.callback = callback;
    }

    public void report() {
        final Context c = VanishApplication.getAppContext();
        // Sent on every call, even when the channel upload is skipped.
        AnalyticsUtils.reportNetInfo(c);
        final String channel = DeviceUtils.getChannel(c);
        // A channel already uploaded counts as success without a request.
        if (channel.equals(AppPrefs.getUploadedChannel(c))) {
            if (callback != null) {
                callback.onReported(true);
            }
            return;
        }
        AppInitApi.uploadChannel(new ApiCallback<BaseEntity<Object>>(c, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                boolean ok = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS;
                if (ok) {
                    // The channel is stored only after a success, so a failed upload is tried
                    // again on the next call.
                    AppPrefs.setUploadedChannel(c, channel);
                }
                if (callback != null) {
                    callback.onReported(ok);
                }
            }

            @Override
            public void onFail() {
                // A failed request reports false and stores nothing.
                if (callback != null) {
                    callback.onReported(false);
                }
            }
        }, channel);
    }
}
