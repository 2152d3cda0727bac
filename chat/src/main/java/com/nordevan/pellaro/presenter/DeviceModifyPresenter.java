/*
 * Sends a device rename to the server and reports plain success or failure to a callback. A null
 * entity or any non-success status counts as failure, and no message is passed on. release clears
 * the callback so a late reply is dropped.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.Map;

/**
 * Renames one of the account's devices (api/user/device/modify).
 */
public class DeviceModifyPresenter {

    public interface ModifyCallback {
        void onModifySuccess();

        void onModifyFail();
    }

    private ModifyCallback callback;

    public DeviceModifyPresenter(ModifyCallback callback) {
        this.callback = callback;
    }

    /** params: code, device_type, device_id, device_name, is_internal_modify. */
    public void modify(Map<String, String> params) {
        PasswordApi.modifyDevice(params, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // Once released, the reply is ignored entirely, including a failed one.
                if (callback == null) {
                    return;
                }
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    callback.onModifySuccess();
                } else {
                    callback.onModifyFail();
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onModifyFail();
                }
            }
        });
    }

    public void release() {
        callback = null;
    }
}
