/*
 * Sends the mail that verifies an e-mail address to bind, and unbinds the account's e-mail or
 * phone, reporting each step to a BindEmailCallback whose methods do nothing by default. The
 * verify path and the two unbind paths use different start and result methods. All of them read
 * the callback field when the response arrives, so release silences requests still pending.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * The account's bindings: sends the verification mail that binds an e-mail address
 * (api/user/bind/email/send), and unbinds the e-mail or the phone.
 */
public class BindEmailPresenter {

    /** Results; override what is needed. "bind" results also report unbinding. */
    public abstract static class BindEmailCallback {
        public void onVerifySent() {
        }

        public void onVerifyFailed() {
        }

        public void onBindStart() {
        }

        public void onBindRequest() {
        }

        public void onBindSuccess() {
        }

        public void onBindFailed() {
        }

        public void onRequestComplete() {
        }
    }

    private BindEmailCallback callback;

    public BindEmailPresenter(BindEmailCallback callback) {
        this.callback = callback;
    }

    private static Context context() {
        return VanishApplication.getAppContext();
    }

    /** Sends the verification mail to this address. */
    public void sendVerifyEmail(String email) {
        if (callback != null) {
            // onBindRequest is the start signal for the verify path; unbinding uses onBindStart
            // instead.
            callback.onBindRequest();
        }
        PasswordApi.sendBindEmail(email, new ApiCallback<BaseEntity<Object>>(context(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (callback == null) {
                    return;
                }
                // A null entity counts as failure, the same as a non-success status.
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    callback.onVerifySent();
                } else {
                    callback.onVerifyFailed();
                }
                // Every verify response ends with onRequestComplete after its result method.
                callback.onRequestComplete();
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onVerifyFailed();
                    callback.onRequestComplete();
                }
            }
        });
    }

    /** Unbinds the e-mail address. */
    public void unbindEmail() {
        if (callback != null) {
            callback.onBindStart();
        }
        // Shares resultCallback with unbind, so both report through the bind methods.
        PasswordApi.unbindEmail(resultCallback());
    }

    /** Unbinds the phone number. */
    public void unbind() {
        if (callback != null) {
            callback.onBindStart();
        }
        PasswordApi.unbindPhone(resultCallback());
    }

    /**
     * Builds a new ApiCallback for each request; it reads the callback field when the response
     * comes, not when the request starts.
     */
    private ApiCallback<BaseEntity<Object>> resultCallback() {
        return new ApiCallback<BaseEntity<Object>>(context(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (callback == null) {
                    return;
                }
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    // Success calls onBindSuccess alone, without onRequestComplete, so a page that
                    // ends a progress state on onRequestComplete must also end it here.
                    callback.onBindSuccess();
                } else {
                    callback.onBindFailed();
                    callback.onRequestComplete();
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onBindFailed();
                    callback.onRequestComplete();
                }
            }
        };
    }

    /**
     * Call this when the page closes; responses after that are dropped.
     */
    public void release() {
        callback = null;
    }
}
