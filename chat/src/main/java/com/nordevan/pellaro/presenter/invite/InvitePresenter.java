package com.nordevan.pellaro.presenter.invite;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.DeviceUtils;

/**
 * Invites someone by phone number or e-mail address (api/invite/contact): a registered account gets a friend request
 * (or, with a department id, a team invitation); anyone else gets an invitation to install the app.
 */
public class InvitePresenter {

    /** Account types sent with an invitation. */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_CODE = 3;

    private InviteCallback callback;

    public InvitePresenter(InviteCallback callback) {
        this.callback = callback;
    }

    public void inviteByPhone(String phone, String deviceId, String countryCode, String deptId) {
        send(phone, TYPE_PHONE, countryCode, deviceId, deptId);
    }

    public void inviteByEmail(String email, String deviceId, String deptId) {
        send(email, TYPE_EMAIL, null, deviceId, deptId);
    }

    /** A phone number sent as typed (no country code), or an e-mail address. */
    public void inviteWithoutCountryCode(boolean isReInvite, String input) {
        invite(isReInvite, input);
    }

    /** An e-mail address, or a phone number sent as typed. */
    public void invite(boolean isReInvite, String input) {
        boolean email = input != null && input.contains("@");
        send(input, email ? TYPE_EMAIL : TYPE_PHONE, null, deviceId(), null);
    }

    /** A phone number with the country code. */
    public void invite(String phone, String countryCode, String deptId) {
        send(phone, TYPE_PHONE, countryCode, deviceId(), deptId);
    }

    /** Invites the user with this code (a phone book entry that has an account) into the department. */
    public void inviteFromContact(android.content.Context context, String deptId, String userCode) {
        send(userCode, TYPE_CODE, null, DeviceUtils.getDeviceId(context), deptId);
    }

    private static String deviceId() {
        return DeviceUtils.getDeviceId(VanishApplication.getAppContext());
    }

    private void send(String account, int type, String countryCode, String deviceId, String deptId) {
        InviteApi.inviteContact(account, type, countryCode, deviceId, deptId,
                new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            success();
                        } else {
                            failed();
                        }
                    }

                    @Override
                    public void onFail() {
                        failed();
                    }
                });
    }

    private void success() {
        if (callback != null) {
            callback.onSuccess();
            callback.onInviteSuccess();
        }
    }

    private void failed() {
        if (callback != null) {
            callback.onFailed();
            callback.onInviteFailed();
        }
    }

    public void release() {
        callback = null;
    }

    /** Results; each is called under both of its names (screens override the one they use). */
    public interface InviteCallback {
        default void onSuccess() {
        }

        default void onFailed() {
        }

        default void onInviteSuccess() {
        }

        default void onInviteFailed() {
        }
    }
}
