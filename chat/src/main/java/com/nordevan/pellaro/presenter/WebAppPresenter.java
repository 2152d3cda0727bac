/*
 * Loads the workbench app groups, handing over the cached copy first and the server answer after
 * it. The cache is one JSON string per user code in a private preferences file. Each successful
 * server answer overwrites it, and a parse failure counts as no cache. getWebApps sends the cached
 * timestamp to the server while refreshWebApps sends 0, and refreshWebApps reuses the teamOnly
 * flag of the last getWebApps call.
 */
package com.nordevan.pellaro.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.WebAppApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.AppBlock;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.WebAppPayload;
import com.nordevan.pellaro.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench app groups (api/app/webapp/list). The last answer is kept per user in the preferences and
 * handed over first (from cache) while the network answer is on its way.
 */
public class WebAppPresenter {

    private static final String PREFS = "workbench_apps";
    /**
     * The full key is this prefix followed by the user code, so each user on the device has a
     * separate entry.
     */
    private static final String KEY_PAYLOAD = "payload_";

    public interface WebAppListener {
        void onSuccess(List<AppBlock> appBlockList, boolean isFromCache, long latestUpdateTime);

        void onError(String msg);
    }

    private final WebAppListener listener;
    /**
     * Set by getWebApps and kept for later refreshes; false until then.
     */
    private boolean teamOnly;

    public WebAppPresenter(WebAppListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when neither the given context nor the application context exists; callers then
     * skip reading or writing the cache.
     */
    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Hands over the cached groups at once, then asks the server. */
    public void getWebApps(Activity activity, boolean teamOnly) {
        this.teamOnly = teamOnly;
        WebAppPayload cached = readCache(activity);
        // A cache with a null app list is not handed over, but its timestamp is still sent.
        if (cached != null && cached.getAppList() != null && listener != null) {
            listener.onSuccess(cached.getAppList(), true, cached.getTimestamp());
        }
        // 0 when nothing is cached, the same value a refresh sends.
        request(activity, cached == null ? 0 : cached.getTimestamp());
    }

    /** Asks the server again, whatever is cached. */
    public void refreshWebApps(Activity activity) {
        request(activity, 0);
    }

    private void request(final Activity activity, long timestamp) {
        // Read when the request starts, so the answer is cached under the user who asked, even if
        // the session changes before it arrives.
        final String userCode = SessionConfig.getUserCode(activity);
        WebAppApi.getWebApps(teamOnly ? 1 : 0, timestamp,
                new ApiCallback<BaseEntity<WebAppPayload>>(activity, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<WebAppPayload> entity) {
                        if (listener == null) {
                            return;
                        }
                        // The server's message is passed on as is and may be null.
                        if (entity.getStatus() != STATUS_SUCCESS || entity.getPayload() == null) {
                            listener.onError(entity.getMsg());
                            return;
                        }
                        WebAppPayload payload = entity.getPayload();
                        writeCache(activity, userCode, payload);
                        // A null app list in a good answer is written to the cache unchanged but
                        // reported as an empty list.
                        List<AppBlock> blocks = payload.getAppList() == null ? new ArrayList<AppBlock>() : payload.getAppList();
                        listener.onSuccess(blocks, false, payload.getTimestamp());
                    }

                    @Override
                    public void onFail() {
                        if (listener != null) {
                            Context c = getContext();
                            // The message is null when the callback returns no context.
                            listener.onError(c == null ? null : c.getString(R.string.network_failed));
                        }
                    }
                });
    }

    private static WebAppPayload readCache(Context context) {
        SharedPreferences sp = prefs(context);
        String json = sp == null ? null : sp.getString(KEY_PAYLOAD + SessionConfig.getUserCode(context), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonHelper.getInstance().fromJson(json, WebAppPayload.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    private static void writeCache(Context context, String userCode, WebAppPayload payload) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            // apply writes in the background, so the call returns at once.
            sp.edit().putString(KEY_PAYLOAD + userCode, GsonHelper.getInstance().toJson(payload)).apply();
        }
    }
}
