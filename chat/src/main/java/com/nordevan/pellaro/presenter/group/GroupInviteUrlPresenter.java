/*
 * Fetches and resets a group's invite URL, and joins a group by invite token or by inviter code,
 * reporting each outcome to one callback that release() clears. Most outcomes are reported under
 * two callback names at once (onGetTokenSuccess with onGetInviteUrlSuccess, onRegenerateFail with
 * onRefreshInviteUrlFailed, onJoinGroupFailed with onRequestToJoinGroupFailed), so a screen
 * overrides only the name it uses. The fetch and reset requests bracket their results with start
 * and end calls; the join requests do not. A join reply decides between an immediate membership,
 * which also posts RefreshRecentMsgEvent, and an application sent for approval.
 */
package com.nordevan.pellaro.presenter.group;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.event.RefreshRecentMsgEvent;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import com.ypy.eventbus.EventBus;

import java.util.Map;

/**
 * 群邀请链接（群二维码）：获取、重置，以及凭链接 token / 邀请人加入群.
 */
public class GroupInviteUrlPresenter {

    /**
     * May be null from the start and is set to null by release(); every response handler checks it
     * before reporting, so replies that arrive after release are dropped.
     */
    private InviteUrlCallback callback;

    /**
     * 各界面只实现自己用到的回调.
     */
    public interface InviteUrlCallback {
        default void onTokenRequestStart() {
        }

        default void onGetTokenSuccess(String url) {
        }

        default void onGetTokenFail() {
        }

        default void onTokenRequestEnd() {
        }

        default void onRegenerateStart() {
        }

        default void onRegenerateSuccess(String url) {
        }

        default void onRegenerateFail() {
        }

        default void onRegenerateEnd() {
        }

        /**
         * Gets the payload's "token" entry; it is sent only together with onGetTokenSuccess, that
         * is, only when "url" was non-empty, and it can still be null if the payload has no
         * "token" key.
         */
        default void onGetInviteUrlSuccess(String token) {
        }

        default void onGetInviteUrlFailed(String errmsg) {
        }

        default void onRefreshInviteUrlSuccess() {
        }

        default void onRefreshInviteUrlFailed() {
        }

        default void onJoinGroupSuccess() {
        }

        default void onJoinGroupFailed() {
        }

        default void onRequestToJoinGroupSuccess() {
        }

        default void onRequestToJoinGroupFailed() {
        }
    }

    public GroupInviteUrlPresenter(InviteUrlCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取群的邀请链接（二维码内容）.
     */
    public void getGroupToken(String groupId) {
        // Start is reported before the request is sent, and the matching end call follows in both
        // outcomes while the callback is still attached.
        if (callback != null) {
            callback.onTokenRequestStart();
        }
        GroupApi.getGroupInviteUrl(groupId, new ApiCallback<BaseEntity<Map<String, String>>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Map<String, String>> entity) {
                super.onSuccess(entity);
                // urlOf returns null unless the entity exists, has STATUS_SUCCESS and carries a
                // payload, so a refused reply, a null entity and a missing "url" all take the
                // failure branch.
                String url = urlOf(entity);
                if (callback != null) {
                    if (!TextUtils.isEmpty(url)) {
                        callback.onGetTokenSuccess(url);
                        // entity and its payload cannot be null here, because urlOf only yields a
                        // non-empty url when both exist.
                        callback.onGetInviteUrlSuccess(entity.getPayload().get("token"));
                    } else {
                        callback.onGetTokenFail();
                        // entity can still be null in this branch, hence the guard; otherwise the
                        // server's message, possibly empty, is passed on.
                        callback.onGetInviteUrlFailed(entity == null ? "" : entity.getMsg());
                    }
                    callback.onTokenRequestEnd();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onGetTokenFail();
                    // A transport failure carries no server message, so the failure text is an
                    // empty string.
                    callback.onGetInviteUrlFailed("");
                    callback.onTokenRequestEnd();
                }
            }
        });
    }

    /**
     * 重置邀请链接，旧链接失效.
     */
    public void regenerateInviteUrl(String groupId) {
        if (callback != null) {
            callback.onRegenerateStart();
        }
        // Same flow as the fetch: only onRegenerateSuccess receives the new URL, while its paired
        // onRefreshInviteUrlSuccess gets no value.
        GroupApi.resetGroupInviteUrl(groupId, new ApiCallback<BaseEntity<Map<String, String>>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Map<String, String>> entity) {
                super.onSuccess(entity);
                String url = urlOf(entity);
                if (callback != null) {
                    if (!TextUtils.isEmpty(url)) {
                        callback.onRegenerateSuccess(url);
                        callback.onRefreshInviteUrlSuccess();
                    } else {
                        callback.onRegenerateFail();
                        callback.onRefreshInviteUrlFailed();
                    }
                    callback.onRegenerateEnd();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onRegenerateFail();
                    callback.onRefreshInviteUrlFailed();
                    callback.onRegenerateEnd();
                }
            }
        });
    }

    /**
     * 凭邀请链接的 token 加入群（需要审核的群则发出入群申请）.
     */
    public void joinGroup(String token, String groupId) {
        // A null token or group id is sent as an empty string.
        GroupApi.joinGroupByToken(token == null ? "" : token, groupId == null ? "" : groupId, joinCallback());
    }

    public void joinWithToken(String token) {
        // Sends the token with an empty group id.
        joinGroup(token, "");
    }

    /**
     * 经邀请人（inviteCode）加入群，需要审核的群则发出入群申请.
     */
    public void joinWithInviteCode(String groupId, String inviteCode, int inviteFrom) {
        // The second argument always goes out as an empty string; a null inviteCode becomes empty,
        // while groupId and inviteFrom are sent as given.
        GroupApi.requestJoinGroup(groupId, "", inviteCode == null ? "" : inviteCode, inviteFrom, joinCallback());
    }

    public void release() {
        callback = null;
    }

    /**
     * A new handler is built for each join request and both join paths share it, so token joins
     * and inviter joins report identically.
     */
    private ApiCallback<BaseEntity<Object>> joinCallback() {
        return new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                if (callback == null) {
                    return;
                }
                // A missing or non-success reply reports both failure names, since the reply
                // cannot say whether the group needed approval.
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                    callback.onJoinGroupFailed();
                    callback.onRequestToJoinGroupFailed();
                    return;
                }
                // isJoined returns true when the payload has no usable "joined" field, so such a
                // success reply counts as an immediate join.
                if (isJoined(entity.getPayload())) {
                    // Posted only for an immediate membership; a pending application sends no
                    // refresh event.
                    EventBus.getDefault().post(new RefreshRecentMsgEvent());
                    callback.onJoinGroupSuccess();
                } else {
                    callback.onRequestToJoinGroupSuccess();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onJoinGroupFailed();
                    callback.onRequestToJoinGroupFailed();
                }
            }
        };
    }

    /** payload {"joined": 1} = 已是群成员，0 = 已发出入群申请. */
    private static boolean isJoined(Object payload) {
        // Examples: {"joined": 1} and {"joined": 1.9} give true (intValue 1); {"joined": 0} gives
        // false; {"joined": "true"} or "1" gives true; {"joined": "yes"} gives false; a non-Map
        // payload or a missing key falls through to true.
        if (payload instanceof Map) {
            Object joined = ((Map<?, ?>) payload).get("joined");
            if (joined instanceof Number) {
                return ((Number) joined).intValue() == 1;
            }
            if (joined != null) {
                return "1".equals(String.valueOf(joined)) || "true".equals(String.valueOf(joined));
            }
        }
        return true;
    }

    private static String urlOf(BaseEntity<Map<String, String>> entity) {
        // Any of the three conditions yields null, which callers treat the same as an empty "url".
        if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
            return null;
        }
        return entity.getPayload().get("url");
    }
}
