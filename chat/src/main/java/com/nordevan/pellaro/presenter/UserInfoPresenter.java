/*
 * Sends a nickname or phone change for the account. When the server accepts it, the non-empty
 * values are written to SessionConfig, so the stored account data matches, and onSuccess runs. A
 * refusal is logged and reported through onFailure without the server's message. Both public
 * methods end in modify; they differ only in whether showToast is taken from the caller or is
 * always true.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * The own account's nickname and phone (api/user/modify). On success the stored account data
 * follows the server.
 */
public class UserInfoPresenter {

    /**
     * Tag used by LogUtils when a change is refused.
     */
    private static final String TAG = "UserInfoPresenter";

    public interface UserInfoPresenterCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Nullable; release and destroy both clear it.
     */
    private UserInfoPresenterCallback callback;

    public UserInfoPresenter(UserInfoPresenterCallback callback) {
        this.callback = callback;
    }

    /** Sets the display name of the user; phone may be null (unchanged). */
    public void updateDisplayName(String userCode, String nickName, String phone, boolean showToast) {
        modify(userCode, nickName, phone, showToast);
    }

    /** Changes the nickname and/or the phone; a null field stays as it is. */
    public void modifyUserInfo(String userCode, String nickName, String phone) {
        // Always passes true for showToast.
        modify(userCode, nickName, phone, true);
    }

    private void modify(String userCode, final String nickName, final String phone, boolean showToast) {
        final Context context = VanishApplication.getAppContext();
        PasswordApi.modifyUserInfo(userCode, nickName, phone,
                new ApiCallback<BaseEntity<Object>>(context, showToast, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        // A null entity is treated the same as a refusal and goes to the else
                        // branch.
                        if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                            if (context != null) {
                                // Empty or null fields are not stored, so a field the caller left
                                // out keeps its stored value.
                                if (!TextUtils.isEmpty(nickName)) {
                                    SessionConfig.setUsername(context, nickName);
                                }
                                if (!TextUtils.isEmpty(phone)) {
                                    SessionConfig.setPhone(context, phone);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            // The server's message is logged only; onFailure takes no argument.
                            LogUtils.log(TAG, "modify failed: " + (entity == null ? null : entity.getMsg()));
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        // No answer gives the same onFailure as a refusal, without a log line.
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    public void release() {
        callback = null;
    }

    public void destroy() {
        callback = null;
    }
}
