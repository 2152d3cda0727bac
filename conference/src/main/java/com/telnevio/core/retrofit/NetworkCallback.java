/*
 * Base Retrofit callback that turns each finished call into toasts and overridable hooks, then
 * removes the call from CallManager. onResponse passes the non-null body of a successful reply to
 * dispatchResponse, which subclasses such as BusinessCallback override. HTTP errors and transport
 * failures call onComplete with null. Toasts need a context and silent set to false.
 */
package com.telnevio.core.retrofit;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.telnevio.core.R;
import com.telnevio.core.retrofit.call.CallManager;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <pre>
 *     desc   : 请求回调
 * </pre>
 */
public class NetworkCallback<T> implements Callback<T>, BaseCallback<T> {

    protected Context context;

    /**
     * 是否静默处理
     */
    protected boolean silent = false;

    protected boolean showMessage = false;

    /**
     * Read by BusinessCallback; when false, code 203 is handled like any other code.
     */
    protected boolean handleLoginExpired = true;

    public NetworkCallback(Context context, boolean showMessage, boolean silent) {
        this.context = context;
        this.showMessage = showMessage;
        this.silent = silent;
    }

    private void unregisterCall(Call<?> call) {
        CallManager.getInstance().cancel(call);
    }

    /**
     * Empty here, so a plain NetworkCallback calls no hook for a successful body.
     */
    void dispatchResponse(T t, Response<T> response) {

    }


    public void onLoginExpired() {

    }

    public void onSuccess(T t) {

    }

    public void onComplete(T t) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.debug("NetworkCallback", "error:" + ExceptionUtils.getErrorInfo(t));
        if (!silent && null != context) {
            ToastUtils.show(R.string.network_appear_error);
        }
        // Null marks a failed request, so overrides of onComplete must accept null.
        onComplete(null);
        unregisterCall(call);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.errorBody() == null) {
            T t = response.body();
            // A successful reply with a null body only shows a toast; no hook is called.
            if (null != t) {
                dispatchResponse(t, response);
            } else if (!silent && null != context) {
                ToastUtils.show(R.string.callback_data_error);
            }
        } else {
            Logger.debug("NetworkCallback", "error code:" + response.code());
            Logger.debug("NetworkCallback", "error message:" + response.message());
            if (!silent && null != context) {
                ToastUtils.show(R.string.network_appear_error);
            }
            onComplete(null);
        }
        // Runs on every response path, so the CallManager map drops the finished call.
        unregisterCall(call);
    }

}
