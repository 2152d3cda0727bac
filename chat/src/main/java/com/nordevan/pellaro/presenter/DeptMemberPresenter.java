/*
 * Loads one member's card and runs team membership requests, reporting all of it through
 * DeptMemberCallback. Its hooks overlap, and every hook defaults to doing nothing, so each page
 * overrides only the ones it uses. A card load can report twice: first the stored contact, then
 * the server's user, which is also written back to the database. The membership calls share an
 * ApiCallback built by op(). It turns the reply into ok and a message, fires the generic success
 * or failure hooks, and then an operation-specific Reporter. Results run on the main thread
 * through one Handler and read the callback at run time, so destroy() silences them. Start hooks
 * run on the caller's thread.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * A member's card inside a team: loaded from the server (api/user/info) and kept in the local
 * contacts; team membership changes (quit, remove, re-invite, reactivate) go to the team endpoints.
 */
public class DeptMemberPresenter {

    /** Results; override what is needed. */
    public abstract static class DeptMemberCallback {
        /**
         * Fired first by loadUserInfo, together with onLoadStarted and onStart, on the caller's
         * thread.
         */
        public void onLoadStart() {
        }

        public void onLoadStarted() {
        }

        public void onShowProgress(String msg) {
        }

        /**
         * Fired by loaded(). When a stored card exists and the server load succeeds, it fires
         * twice: once with the stored data and once with the server's.
         */
        public void onLoadSuccess(UserInDeptPojo pojo) {
        }

        public void onUserInfoLoaded(UserInDeptPojo pojo) {
        }

        public void onUserInDeptLoaded(UserInDeptPojo pojo) {
        }

        public void onMemberLoaded(UserInDeptPojo pojo) {
        }

        public void onGetMemberSucc(UserInDeptPojo pojo) {
        }

        /**
         * Both onLoadFailed overloads fire on each failure; this one carries no message.
         */
        public void onLoadFailed() {
        }

        public void onLoadFailed(String msg) {
        }

        public void onUserInfoFailed(String msg) {
        }

        public void onUserInDeptFailed(String msg) {
        }

        /**
         * Receives the user code that failed, not the message.
         */
        public void onMemberLoadFailed(String code) {
        }

        public void onGetMemberFailed(String msg) {
        }

        public void onNoData() {
        }

        /**
         * Fires after a successful server load, and also at the end of every failure report.
         */
        public void onLoadFinished() {
        }

        public void onRequestFinished() {
        }

        public void onRequestFailed(String msg) {
        }

        public void onNotice(String msg) {
        }

        /**
         * Fires on every successful membership request, before that request's own hooks.
         */
        public void onMemberUpdated() {
        }

        public void onOperationSuccess(String msg) {
        }

        public void onOperationFailed(String msg) {
        }

        public void onOperateFailed(String msg) {
        }

        public void onUpdateSuccess(String msg) {
        }

        public void onUpdateFailed(String msg) {
        }

        /**
         * Fired only by quitDept, on the caller's thread, before the request is sent.
         */
        public void onQuitStart() {
        }

        public void onQuitSuccess(String msg) {
        }

        public void onQuitFailed(String msg) {
        }

        /**
         * Fires after quitDept's success or failure hooks, whatever the outcome.
         */
        public void onQuitFinished() {
        }

        public void onExitDeptSuccess(String msg) {
        }

        public void onExitDeptFailed(String msg) {
        }

        public void onRemoveSuccess(String msg) {
        }

        public void onRemoveFailed(String msg) {
        }

        /**
         * onRemoveSuccess, onRemoveMemberSucc and both onRemoveMemberSuccess overloads all fire on
         * one successful removal.
         */
        public void onRemoveMemberSucc() {
        }

        public void onRemoveMemberSuccess() {
        }

        public void onRemoveMemberSuccess(String msg) {
        }

        public void onRemoveMemberFailed(String msg) {
        }

        /**
         * Fired by reinviteMember with an empty message, on the caller's thread.
         */
        public void onInviteStart(String msg) {
        }

        public void onInviteSuccess() {
        }

        public void onInviteFailed(String msg) {
        }

        public void onInactiveInviteFailed(String msg) {
        }

        public void onUnagreedInviteFailed(String msg) {
        }

        public void onReinviteFailed(String msg) {
        }

        /**
         * Fires after every reinvite, success or failure, after the outcome hooks.
         */
        public void onReinviteFinished() {
        }

        /**
         * Fires together with onReinviteWaitingSucc on every successful reinvite, whichever public
         * method started it.
         */
        public void onReinviteInactiveSucc() {
        }

        public void onReinviteInactiveFailed(String msg) {
        }

        public void onReinviteWaitingSucc() {
        }

        public void onReinviteWaitingFailed(String msg) {
        }

        /**
         * Fires only on failure; onReactivateFinished follows in both cases.
         */
        public void onReactivateFailed(String msg) {
        }

        public void onReactivateFinished() {
        }

        public void onStart() {
        }

        public void onUserLoaded(UserInDeptPojo pojo) {
        }

        public void onProgress(String msg) {
        }

        public void onEmpty() {
        }

        public void onFail(String msg) {
        }

        public void onFinish() {
        }

        public void onInfo(String msg) {
        }

        public void onWarning(String msg) {
        }

        public void onDeptInfo(String msg) {
        }

        public void onDeptError(String msg) {
        }
    }

    /**
     * Every result, whatever thread the reply arrives on, is posted here so hooks touch the view
     * on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Null after destroy(). Posted runnables read it when they run, not when they are posted.
     */
    private DeptMemberCallback callback;

    public DeptMemberPresenter(DeptMemberCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses type 0 and shows the stored card first.
     */
    public void loadUserInfo(Context context, String deptId, String userCode) {
        loadUserInfo(context, deptId, userCode, 0, true);
    }

    /**
     * Shows the stored card first, with the given type.
     */
    public void loadUserInfo(Context context, String deptId, String userCode, int type) {
        loadUserInfo(context, deptId, userCode, type, true);
    }

    /** Shows the locally known card first (when useLocal), then the server's. */
    public void loadUserInfo(Context context, String deptId, final String userCode, int type, boolean useLocal) {
        // The start hooks run at once on the calling thread, unlike the results, which are posted
        // to the main thread.
        final DeptMemberCallback cb = callback;
        if (cb != null) {
            cb.onLoadStart();
            cb.onLoadStarted();
            cb.onStart();
        }
        // An empty or null code reports failure with no lookup or request, and onMemberLoadFailed
        // receives that same empty or null code.
        if (TextUtils.isEmpty(userCode)) {
            failed(userCode, "");
            return;
        }
        // If a contact is stored, it is reported first. The server's result, posted later through
        // the same hooks, then replaces it on the page.
        if (useLocal) {
            User local = DatabaseManager.queryById(User.class, userCode);
            if (local != null) {
                loaded(DatabaseManager.copyFields(local, new UserInDeptPojo()));
            }
        }
        InviteApi.getUserInfo(userCode, type, new ApiCallback<BaseEntity<User>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<User> entity) {
                // A missing reply, a bad status and a null payload all count as failure.
                User user = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                if (user == null) {
                    failed(userCode, entity == null ? "" : entity.getMsg());
                    return;
                }
                // The fresh user is written before it is reported, so the next stored-card pass
                // shows this version.
                DatabaseManager.insertOrReplace(user);
                loaded(DatabaseManager.copyFields(user, new UserInDeptPojo()));
                // Posted after loaded()'s runnable on the same Handler, so the finish hooks run
                // after the result hooks.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        DeptMemberCallback c = callback;
                        if (c != null) {
                            c.onLoadFinished();
                            c.onRequestFinished();
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                failed(userCode, "");
            }
        });
    }

    /**
     * Same as loadUserInfo with type 0 and the stored card first.
     */
    public void loadUserInDept(Context context, String deptId, String userCode) {
        loadUserInfo(context, deptId, userCode, 0, true);
    }

    /**
     * Fans one card out to every success hook, on the main thread. Nothing fires once the callback
     * has been cleared.
     */
    private void loaded(final UserInDeptPojo pojo) {
        main.post(new Runnable() {
            @Override
            public void run() {
                DeptMemberCallback c = callback;
                if (c == null) {
                    return;
                }
                c.onLoadSuccess(pojo);
                c.onUserInfoLoaded(pojo);
                c.onUserInDeptLoaded(pojo);
                c.onMemberLoaded(pojo);
                c.onGetMemberSucc(pojo);
                c.onUserLoaded(pojo);
            }
        });
    }

    /**
     * Fans one failure out to every failure hook and then the finish hooks. A null message becomes
     * empty, while code is passed as given.
     */
    private void failed(final String code, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                DeptMemberCallback c = callback;
                if (c == null) {
                    return;
                }
                String m = msg == null ? "" : msg;
                c.onLoadFailed();
                c.onLoadFailed(m);
                c.onUserInfoFailed(m);
                c.onUserInDeptFailed(m);
                c.onMemberLoadFailed(code);
                c.onGetMemberFailed(m);
                c.onRequestFailed(m);
                c.onLoadFinished();
                c.onRequestFinished();
                c.onFail(m);
                c.onFinish();
            }
        });
    }

    /** Runs a team membership request; ok / fail reach the callback through the given reporter. */
    private interface Reporter {
        /**
         * Called on the main thread with a non-null callback, after the generic hooks for that
         * outcome.
         */
        void report(DeptMemberCallback c, boolean ok, String msg);
    }

    /**
     * Builds the callback shared by the membership requests. It maps the reply to ok and a
     * message, then fires the generic hooks and the caller's Reporter, all inside one main-thread
     * runnable.
     */
    private ApiCallback<BaseEntity<Object>> op(Context context, final Reporter reporter) {
        return new ApiCallback<BaseEntity<Object>>(context, false, false) {
            @Override
            public void onSuccess(final BaseEntity<Object> entity) {
                // ok needs a reply with success status; the payload is not read. A missing reply
                // or message gives an empty message.
                final boolean ok = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS;
                final String msg = entity == null || entity.getMsg() == null ? "" : entity.getMsg();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        DeptMemberCallback c = callback;
                        if (c == null) {
                            return;
                        }
                        if (ok) {
                            c.onOperationSuccess(msg);
                            c.onUpdateSuccess(msg);
                            c.onMemberUpdated();
                        } else {
                            c.onOperationFailed(msg);
                            c.onOperateFailed(msg);
                            c.onUpdateFailed(msg);
                        }
                        reporter.report(c, ok, msg);
                    }
                });
            }

            @Override
            public void onFail() {
                // A failed call fires onOperationFailed and onOperateFailed but not
                // onUpdateFailed. The Reporter then gets ok false with an empty message.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        DeptMemberCallback c = callback;
                        if (c != null) {
                            c.onOperationFailed("");
                            c.onOperateFailed("");
                            reporter.report(c, false, "");
                        }
                    }
                });
            }
        };
    }

    /**
     * Uses the same quit endpoint as DeptExitPresenter but changes no local data. Outcomes reach
     * the page only through the hooks.
     */
    public void quitDept(Context context, String userCode, String deptId) {
        if (callback != null) {
            callback.onQuitStart();
        }
        DeptApi.quitDept(deptId, op(context, new Reporter() {
            @Override
            public void report(DeptMemberCallback c, boolean ok, String msg) {
                if (ok) {
                    c.onQuitSuccess(msg);
                    c.onExitDeptSuccess(msg);
                } else {
                    c.onQuitFailed(msg);
                    c.onExitDeptFailed(msg);
                }
                c.onQuitFinished();
            }
        }));
    }

    /**
     * Sends the removal of userCode from deptId. No start hook fires and nothing local is changed.
     */
    public void removeMember(Context context, String userCode, String deptId) {
        DeptApi.removeMember(deptId, userCode, op(context, new Reporter() {
            @Override
            public void report(DeptMemberCallback c, boolean ok, String msg) {
                if (ok) {
                    c.onRemoveSuccess(msg);
                    c.onRemoveMemberSucc();
                    c.onRemoveMemberSuccess();
                    c.onRemoveMemberSuccess(msg);
                } else {
                    c.onRemoveFailed(msg);
                    c.onRemoveMemberFailed(msg);
                }
            }
        }));
    }

    /**
     * Every reinvite variant below ends here, so the inactive and waiting hooks both fire
     * whichever variant the page called.
     */
    public void reinviteMember(Context context, String deptId, String userCode) {
        if (callback != null) {
            callback.onInviteStart("");
        }
        DeptApi.reinviteMember(deptId, userCode, op(context, new Reporter() {
            @Override
            public void report(DeptMemberCallback c, boolean ok, String msg) {
                if (ok) {
                    c.onInviteSuccess();
                    c.onReinviteInactiveSucc();
                    c.onReinviteWaitingSucc();
                } else {
                    c.onInviteFailed(msg);
                    c.onReinviteFailed(msg);
                    c.onReinviteInactiveFailed(msg);
                    c.onReinviteWaitingFailed(msg);
                    c.onInactiveInviteFailed(msg);
                    c.onUnagreedInviteFailed(msg);
                }
                c.onReinviteFinished();
            }
        }));
    }

    /**
     * Same request and hooks as reinviteMember, like the three methods after it.
     */
    public void reinviteInactiveMember(Context context, String deptId, String userCode) {
        reinviteMember(context, deptId, userCode);
    }

    public void reInviteInactive(Context context, String deptId, String userCode) {
        reinviteMember(context, deptId, userCode);
    }

    public void reinviteWaitingMember(Context context, String deptId, String userCode) {
        reinviteMember(context, deptId, userCode);
    }

    public void reInviteUnagreed(Context context, String deptId, String userCode) {
        reinviteMember(context, deptId, userCode);
    }

    /**
     * On success, only the generic success hooks and onReactivateFinished fire; there is no
     * dedicated reactivate-success hook.
     */
    public void reactivateMember(Context context, String deptId, String userCode) {
        DeptApi.reactivateMember(deptId, userCode, op(context, new Reporter() {
            @Override
            public void report(DeptMemberCallback c, boolean ok, String msg) {
                if (!ok) {
                    c.onReactivateFailed(msg);
                }
                c.onReactivateFinished();
            }
        }));
    }

    /**
     * Clears the callback. Replies still arriving are dropped inside their main-thread runnables.
     */
    public void destroy() {
        callback = null;
    }
}
