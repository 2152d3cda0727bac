package com.nordevan.pellaro.retorfit.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.factory.HttpClientFactory;
import com.nordevan.pellaro.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's answer handler for its HTTP calls ({@code new ApiCallback<T>(context, showToast, silent){ onSuccess(T); onFail(); }}).
 * <ul>
 * <li>A parsed answer goes through onNetworkSuccess (a screen may override it) and ends in {@link #onSuccess(Object)},
 * which gets the whole envelope whatever its status (but an
 * expired login's); a status other than 0 first calls {@link #onServerFail(int)} (its msg shown as a toast when
 * showToast is set).</li>
 * <li>No answer (network error, HTTP error, unreadable body) calls {@link #onFail(Object)} with null, then {@link #onFail()}.</li>
 * <li>An expired login (HTTP 401, or status_code 401 in the envelope) shows the login-expired dialog once, unless the
 * call was made with checkLogin false (the logout calls, whose onSuccess gets the envelope). An envelope's then ends in
 * {@link #onFail(Object)}, except once the dialog asks on a call made without showToast, whose onFail words a network
 * failure.</li>
 * </ul>
 */
public class ApiCallback<T> implements Callback<T> {

    private static final String TAG = "ApiCallback";

    /** status_code (or HTTP code) of an answer to a request whose login is no longer valid. */
    public static final int CODE_LOGIN_EXPIRED = 401;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = 1;

    private static AlertDialog sLoginExpiredDialog;

    protected Context mContext;
    protected boolean mShowToast;
    protected boolean mSilent;
    protected boolean mCheckLogin;

    private T mBody;
    /** The session token the answered request carried (as sent, with the client's headers). */
    private String mRequestToken;

    public ApiCallback(Context context, boolean showToast, boolean silent) {
        this(context, showToast, silent, true);
    }

    public ApiCallback(Context context, boolean showToast, boolean silent, boolean checkLogin) {
        this.mContext = context;
        this.mShowToast = showToast;
        this.mSilent = silent;
        this.mCheckLogin = checkLogin;
    }

    public Context getContext() {
        return mContext != null ? mContext : VanishApplication.getAppContext();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        mRequestToken = response != null ? response.raw().request().header(HttpClientFactory.HEADER_TOKEN) : null;
        if (response == null) {
            failed(null);
            return;
        }
        if (!response.isSuccessful()) {
            LogUtils.log(TAG, "http " + response.code() + (call != null ? " " + call.request().url() : ""));
            if (response.code() == CODE_LOGIN_EXPIRED) {
                onLoginExpired(null);
            }
            failed(null);
            return;
        }
        T body = response.body();
        if (body == null) {
            failed(null);
            return;
        }
        mBody = body;
        onNetworkSuccess(body, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call != null && call.isCanceled()) {
            return;
        }
        LogUtils.log(TAG, "request failed: " + t);
        failed(t);
    }

    /** Handles a completed call's answer on the calling thread (for execute()). */
    public void handle(Response<T> response) {
        onResponse(null, response);
    }

    private void failed(Throwable t) {
        if (mShowToast && !mSilent) {
            toast(getContext() != null ? getContext().getString(R.string.network_failed) : null);
        }
        onFail(null);
    }

    public void onNetworkSuccess(T body, Response<T> response) {
        dispatch(body);
    }

    private void dispatch(T body) {
        if (body instanceof BaseEntity) {
            BaseEntity<?> entity = (BaseEntity<?>) body;
            if (entity.getStatus_code() == CODE_LOGIN_EXPIRED && mCheckLogin) {
                // where the dialog asks, it is the only message (a call whose failures the base words still ends)
                if (!onLoginExpired(entity.getMsg()) || mShowToast) {
                    onFail(null);
                }
                return;
            }
            if (entity.getStatus() != STATUS_SUCCESS) {
                onServerFail(entity.getStatus());
            }
        }
        onSuccess(body);
    }

    /** The server answered; T is the whole answer (the envelope for BaseEntity answers). */
    public void onSuccess(T t) {
    }

    /** The server answered with a status other than 0 (called before onSuccess). */
    public void onServerFail(int status) {
        if (mShowToast && mBody instanceof BaseEntity) {
            toast(((BaseEntity<?>) mBody).getMsg());
        }
    }

    /** No usable answer: body is null. Hands on to onFail(). */
    public void onFail(T body) {
        onFail();
    }

    /** No usable answer (network error, HTTP error). */
    public void onFail() {
    }

    protected void toast(String msg) {
        final Context context = getContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.log(TAG, "toast: " + e);
        }
    }

    /** The session is no longer valid: the user is asked to log in again (one dialog at a time); true when asked. */
    protected boolean onLoginExpired(String msg) {
        // an answer to a request of another session (one sent before this login) leaves this session alone
        if (!mCheckLogin || !SessionConfig.isLoggedIn() || !TextUtils.equals(mRequestToken, SessionConfig.getToken())) {
            return false;
        }
        // a request made without a live screen asks on the screen on top, if one is up
        final Context context = mContext instanceof Activity && !((Activity) mContext).isFinishing()
                ? mContext : ActivityStack.getInstance().getTopActivity();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            SessionConfig.setLoginState(null, false);
            UserManager.clearUser();
            return false;
        }
        // a call run with execute() answers on its own thread; the dialog is made and shown on the main thread
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ApiCallback.class) {
                    if (sLoginExpiredDialog != null && sLoginExpiredDialog.isShowing()) {
                        return;
                    }
                    String text = TextUtils.isEmpty(msg) ? context.getString(R.string.login_status_expired) : msg;
                    sLoginExpiredDialog = new AlertDialog.Builder(context)
                            .setMessage(text)
                            .setCancelable(false)
                            .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SessionConfig.setLoginState(context, false);
                                    UserManager.clearUser();
                                    LoginActivity.start(context);
                                }
                            })
                            .create();
                    sLoginExpiredDialog.show();
                }
            }
        });
        return true;
    }

    /** Closes the login-expired dialog if one is showing (the login screen calls this). */
    public static void destoryLoginStatusExpiredDialog() {
        synchronized (ApiCallback.class) {
            if (sLoginExpiredDialog != null) {
                try {
                    if (sLoginExpiredDialog.isShowing()) {
                        sLoginExpiredDialog.dismiss();
                    }
                } catch (Exception e) {
                    LogUtils.log(TAG, "dismiss: " + e);
                }
                sLoginExpiredDialog = null;
            }
        }
    }
}
