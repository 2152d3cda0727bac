/*
 * Fetches the invite list through a single private request method; the five public load and
 * refresh methods all call it and behave the same. A success reply is saved with saveAll and then
 * reported. A non-success reply reports the server message without touching storage. A failed
 * request falls back to the stored list when it has rows. Results fan out through loaded and
 * failed to whichever callback form the constructor received.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.database.dao.impl.InviteDao;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests and invitations of the session user (api/invite/list: friend, team, department and join requests,
 * newest first; state 0 new / 1 accepted / 2 refused). The list is kept in tb_invite; without an answer the stored
 * list is reported. Results come on the main thread.
 */
public class InviteListPresenter {

    /**
     * Each constructor sets only one of these two fields. Both are checked on every result, so
     * either form of callback works.
     */
    private Callback callback;
    private CreateTeamRequestCallback requestCallback;

    public InviteListPresenter(Callback callback) {
        this.callback = callback;
    }

    public InviteListPresenter(CreateTeamRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void load() {
        request();
    }

    public void refresh() {
        request();
    }

    public void loadInvites() {
        request();
    }

    public void refreshInvites() {
        request();
    }

    public void loadInviteList() {
        request();
    }

    private void request() {
        InviteApi.getInviteList(new ApiCallback<BaseEntity<List<Invite>>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<List<Invite>> entity) {
                if (entity.getStatus() != STATUS_SUCCESS) {
                    failed(entity.getMsg());
                    return;
                }
                // A success reply without a payload becomes an empty list, which is still saved
                // and reported as loaded, not as a failure.
                List<Invite> invites = entity.getPayload() == null ? new ArrayList<Invite>() : entity.getPayload();
                DatabaseManager.getDao(InviteDao.class).saveAll(invites);
                loaded(invites);
            }

            @Override
            public void onFail() {
                List<Invite> stored = null;
                stored = DatabaseManager.getDao(InviteDao.class).queryAll();
                // An empty or null stored list counts as a failure, reported with an empty message
                // rather than null.
                if (stored != null && !stored.isEmpty()) {
                    loaded(stored);
                } else {
                    failed("");
                }
            }
        });
    }

    private void loaded(List<Invite> invites) {
        if (callback != null) {
            callback.onInvitesLoaded(invites);
        }
        if (requestCallback != null) {
            requestCallback.onSuccess(invites);
        }
    }

    private void failed(String msg) {
        if (callback != null) {
            callback.onLoadFailed(msg);
        }
        // Team-page callbacks get both onError and onFailure with the same message, in that order.
        // A subclass that overrides both handles one failure twice.
        if (requestCallback != null) {
            requestCallback.onError(msg);
            requestCallback.onFailure(msg);
        }
    }

    public void release() {
        callback = null;
        requestCallback = null;
    }

    public interface Callback {
        void onInvitesLoaded(List<Invite> invites);

        void onLoadFailed(String msg);
    }

    /** The team pages' form of the result. */
    public abstract static class CreateTeamRequestCallback {
        public void onSuccess(List<Invite> invites) {
        }

        public void onError(String msg) {
        }

        public void onFailure(String msg) {
        }
    }
}
