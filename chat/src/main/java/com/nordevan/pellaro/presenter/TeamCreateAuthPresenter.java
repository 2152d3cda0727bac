/*
 * Asks the server whether the current user may create a team and turns the reply into one of four
 * TeamCreateAuthCallback calls.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.CompanyAuth;

/**
 * Whether the session user may create a team (api/dept/create_auth: auth 1 may; otherwise type 1 = href is a page to
 * open, else href is a message to show).
 */
public class TeamCreateAuthPresenter {

    public static final int AUTH_YES = 1;
    public static final int TIP_TYPE_URL = 1;

    /**
     * Cleared by destroy(); the reply path checks it before doing anything else.
     */
    private TeamCreateAuthCallback callback;

    public TeamCreateAuthPresenter(TeamCreateAuthCallback callback) {
        this.callback = callback;
    }

    public void checkCreateAuth() {
        DeptApi.checkCreateAuth(new ApiCallback<BaseEntity<CompanyAuth>>(VanishApplication.getAppContext(), false, false) {
            @Override
            public void onSuccess(BaseEntity<CompanyAuth> entity) {
                if (callback == null) {
                    return;
                }
                CompanyAuth auth = entity.getPayload();
                // A non-success status or a missing payload shows the server's message through
                // onErrorTipMsg.
                if (entity.getStatus() != STATUS_SUCCESS || auth == null) {
                    callback.onErrorTipMsg(entity.getMsg());
                    return;
                }
                // Checked in order: auth 1 gives onHasAuth; otherwise a null or empty href gives
                // onNoAuth; otherwise type 1 opens href as a page, and any other type shows it as
                // text. For example, auth 0, type 1 and a non-empty href give onErrorTipUrl.
                if (auth.getAuth() == AUTH_YES) {
                    callback.onHasAuth();
                } else if (auth.getHref() == null || auth.getHref().length() == 0) {
                    callback.onNoAuth();
                } else if (auth.getType() == TIP_TYPE_URL) {
                    callback.onErrorTipUrl(auth.getHref());
                } else {
                    callback.onErrorTipMsg(auth.getHref());
                }
            }

            @Override
            public void onFail() {
                // A transport failure is reported as plain no-permission, with no tip.
                if (callback != null) {
                    callback.onNoAuth();
                }
            }
        });
    }

    public void destroy() {
        callback = null;
    }

    public interface TeamCreateAuthCallback {
        void onHasAuth();

        void onNoAuth();

        void onErrorTipMsg(String msg);

        void onErrorTipUrl(String url);
    }
}
