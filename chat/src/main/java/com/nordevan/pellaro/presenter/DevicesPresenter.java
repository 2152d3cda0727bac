/*
 * Loads the account's device list from the server and deletes a device by its device_id. It also
 * keeps a JSON copy of a list in private shared preferences, keyed by the current user code, so
 * each account on the phone has its own entry. Network results reach the callback; a failure
 * carries the server message when a reply came and null otherwise. loadDevices does not fill the
 * cache itself: the caller passes a list to saveDevices and reads it back with getCachedDevices.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.DeviceBean;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

/**
 * The devices the account is logged in on (api/user/device/list), deleting one, and the last
 * list kept on this phone.
 */
public class DevicesPresenter {

    private static final String TAG = "DevicesPresenter";
    /**
     * Name of the preference file; each key inside it is a user code.
     */
    private static final String PREFS = "devices_cache";

    public interface DevicesCallback {
        void onLoadSuccess(List<DeviceBean> deviceBeanList);

        void onLoadFail(String msg);

        void onDeleteSuccess();

        void onDeleteFail(String msg);
    }

    private DevicesCallback callback;

    public DevicesPresenter(DevicesCallback callback) {
        this.callback = callback;
    }

    public void loadDevices() {
        PasswordApi.getDevices(new ApiCallback<BaseEntity<List<DeviceBean>>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<List<DeviceBean>> entity) {
                if (callback == null) {
                    return;
                }
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    callback.onLoadSuccess(entity.getPayload());
                } else {
                    // Passes the server message for a non-success reply, or null when there was no
                    // entity.
                    callback.onLoadFail(entity == null ? null : entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onLoadFail(null);
                }
            }
        });
    }

    /**
     * A null device fails at once through onDeleteFail(null) without sending a request.
     */
    public void deleteDevice(DeviceBean device) {
        if (device == null) {
            if (callback != null) {
                callback.onDeleteFail(null);
            }
            return;
        }
        PasswordApi.deleteDevice(device.device_id, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (callback == null) {
                    return;
                }
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    callback.onDeleteSuccess();
                } else {
                    callback.onDeleteFail(entity == null ? null : entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onDeleteFail(null);
                }
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the list for this account. */
    public void saveDevices(List<DeviceBean> devices, Context context) {
        if (context == null) {
            return;
        }
        // The key comes from SessionConfig.getUserCode, so each login writes its own entry. A null
        // list is written as the JSON text "null", which reads back as null.
        prefs(context).edit().putString(SessionConfig.getUserCode(context), new Gson().toJson(devices)).apply();
    }

    /** The list kept for this account, or null. */
    public List<DeviceBean> getCachedDevices(Context context) {
        if (context == null) {
            return null;
        }
        // A missing key gives null. Unreadable JSON is logged and also gives null, so callers need
        // only one empty-case check.
        String json = prefs(context).getString(SessionConfig.getUserCode(context), null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<List<DeviceBean>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.log(TAG, "getCachedDevices " + e);
            return null;
        }
    }

    public void release() {
        callback = null;
    }
}
