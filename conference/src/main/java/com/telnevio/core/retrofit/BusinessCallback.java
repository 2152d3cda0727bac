/*
 * Retrofit callback that reads the status code inside a BaseEntity reply and routes it to the
 * NetworkCallback hooks, with toasts unless silent is set. NetworkCallback.onResponse calls
 * dispatchResponse only for a successful HTTP reply that has a non-null body.
 */
package com.telnevio.core.retrofit;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.telnevio.core.utils.Logger;

import retrofit2.Response;

/**
 * <pre>
 *     desc   : 业务异步请求回调
 * </pre>
 */
@SuppressWarnings("unchecked")
public class BusinessCallback<T> extends NetworkCallback<T> {

    public BusinessCallback(Context context, boolean showMessage, boolean silent) {
        super(context, showMessage, silent);
    }

    @Override
    void dispatchResponse(T t, Response<T> response) {
        super.dispatchResponse(t, response);
        // A body of any other type reaches no hook, neither onSuccess nor onComplete.
        if (t instanceof BaseEntity) {
            BaseEntity baseEntity = (BaseEntity) t;
            int code = baseEntity.getStatus();
            String message = baseEntity.getMsg();
            // Code 203 counts as login expiry only while handleLoginExpired is true and a context
            // is set; otherwise it falls to the default branch and is toasted.
            if (handleLoginExpired && code == 203 && null != context) {
                onLoginExpired();
                onComplete(t);
            } else {
                switch (code) {
                    case 0:
                        // Only code 0 calls onSuccess, and its message is toasted only when
                        // showMessage is set. Every other code calls onComplete instead.
                        if (!silent && showMessage && null != context) {
                            ToastUtils.show(message);
                        }
                        onSuccess(t);
                        break;
                    case -1:
                        if (!silent && null != context) {
                            ToastUtils.show(message);
                        }
                        onComplete(t);
                        break;
                    case 300:
                        onComplete(t);
                        break;
                    default:
                        Logger.debug("BusinessCallback", "undefined status=" + code);
                        if (!silent && null != context) {
                            ToastUtils.show(message);
                        }
                        onComplete(t);
                        break;
                }
            }
        }
    }
}
