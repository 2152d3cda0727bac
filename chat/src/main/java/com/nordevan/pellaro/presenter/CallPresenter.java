/*
 * Every user-card load goes through requestUserInfo with type 0, whichever of getUserInfo,
 * loadUser, loadUserInfo, refreshUserInfo or dial is called. A load with no code fails at once.
 * Otherwise the listener gets onStart then onLoadStart, and the request goes out. On success the
 * user is written to the local database, keeping an existing memo name when the server sends none.
 * Then onUserInfoLoaded and onUserLoaded both fire. saveRemarkInfo, also reached through
 * saveUserInfo, saves to the server first, then updates the local record if one exists, then posts
 * PersonInfoRefreshEvent. After destroy, late responses still write to the database but notify
 * nobody.
 */
package com.nordevan.pellaro.presenter;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.PersonInfoRefreshEvent;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

/**
 * Loads a user's card from the server (api/user/info) and keeps it in the local contacts, and
 * saves the remark fields (memo name, contact, description) of a contact.
 */
public class CallPresenter {

    /** What the screens hear back; override what is needed. */
    public abstract static class FriendRequestCallback {
        public void onStart() {
        }

        public void onLoadStart() {
        }

        public void onUserInfoLoaded(User user) {
        }

        public void onUserLoaded(User user) {
        }

        public void onUserInfoFailed() {
        }

        public void onSaveSuccess() {
        }

        public void onSaveFailed() {
        }

        public void onFriendRequestSent() {
        }

        public void onFriendRequestFailed() {
        }
    }

    /**
     * The listener; it is null after destroy, and each use checks for that.
     */
    private FriendRequestCallback callback;

    public CallPresenter(FriendRequestCallback callback) {
        this.callback = callback;
    }

    /** type 0: full card; the result goes to the callback and into the local contacts. */
    public void requestUserInfo(final String code, int type) {
        // A null or empty code fails synchronously, with no network call and no start hooks.
        if (TextUtils.isEmpty(code)) {
            if (callback != null) {
                callback.onUserInfoFailed();
            }
            return;
        }
        if (callback != null) {
            // Both start hooks fire back to back, so a screen that overrides either one sees the
            // start.
            callback.onStart();
            callback.onLoadStart();
        }
        InviteApi.getUserInfo(code, type, new ApiCallback<BaseEntity<User>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<User> entity) {
                // A null entity, a non-success status and a missing payload all collapse to null
                // and are reported as one failure.
                User user = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                if (user == null) {
                    if (callback != null) {
                        callback.onUserInfoFailed();
                    }
                    return;
                }
                // The lookup uses the code the server returned, not the code that was requested.
                User local = DatabaseManager.queryById(User.class, user.getCode());
                // A blank server memo name keeps the local one. For example, local "Ann" and
                // server "" store "Ann", while server "Annie" overwrites it.
                if (local != null && TextUtils.isEmpty(user.getMemoName())) {
                    user.setMemoName(local.getMemoName());
                }
                // This runs even when the listener is null, so responses that arrive after destroy
                // still update the contacts.
                DatabaseManager.insertOrReplace(user);
                if (callback != null) {
                    // Both hooks receive the same User object, which was just stored.
                    callback.onUserInfoLoaded(user);
                    callback.onUserLoaded(user);
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onUserInfoFailed();
                }
            }
        });
    }

    public void getUserInfo(String code) {
        requestUserInfo(code, 0);
    }

    public void loadUser(String code) {
        requestUserInfo(code, 0);
    }

    public void loadUserInfo(String code) {
        requestUserInfo(code, 0);
    }

    public void refreshUserInfo(String code) {
        requestUserInfo(code, 0);
    }

    /** The call screen loads the callee's card (name, avatar) before dialing. */
    public void dial(String remoteCode, int callType) {
        requestUserInfo(remoteCode, 0);
    }

    /** Saves a contact's remark on the server and in the local contacts. */
    public void saveRemarkInfo(final String code, final String memoName, final String contact, final String description) {
        InviteApi.saveRemark(code, memoName, contact, description,
                new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        // On failure the local record is left untouched and no refresh event is
                        // posted.
                        if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                            if (callback != null) {
                                callback.onSaveFailed();
                            }
                            return;
                        }
                        User local = DatabaseManager.queryById(User.class, code);
                        // Only contacts already stored locally are updated; for an unknown code
                        // the remark exists only on the server.
                        if (local != null) {
                            local.setMemoName(memoName);
                            local.setContact(contact);
                            local.setDescription(description);
                            DatabaseManager.insertOrReplace(local);
                        }
                        // The event is posted whether or not a local record existed, carrying the
                        // code so listeners can pick out the contact.
                        EventBus.getDefault().post(new PersonInfoRefreshEvent(code));
                        if (callback != null) {
                            callback.onSaveSuccess();
                        }
                    }

                    @Override
                    public void onFail() {
                        if (callback != null) {
                            callback.onSaveFailed();
                        }
                    }
                });
    }

    public void saveUserInfo(String code, String memoName, String contact, String description) {
        saveRemarkInfo(code, memoName, contact, description);
    }

    /**
     * Only detaches the listener; requests already in flight still finish and still write to the
     * database.
     */
    public void destroy() {
        callback = null;
    }
}
