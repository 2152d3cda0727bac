/*
 * Counts the invitations that are still waiting and reports that number for a badge.
 * UnreadCountPresenter asks the server for the list, stores it off the main thread, and posts
 * ApplyListChangedEvent when the stored waiting count changed. It then reports the waiting count
 * of the server's list on the UI thread. When the server refuses or does not answer, it reports
 * the stored count instead. countUnhandled is the single counting rule for all these paths.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.database.dao.impl.InviteDao;
import com.nordevan.pellaro.event.ApplyListChangedEvent;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The requests (friend, company, department, group) waiting for an answer: the new-request badge of the contacts tab.
 */
public class UnreadApplyPresenter {

    /** Number of requests in state 0 (not yet accepted or refused). */
    public static int countUnhandled(List<Invite> invites) {
        // Null lists and null entries count for nothing. For example, two entries in
        // INVITE_STATE_WAIT, one in another state and one null give 2.
        int count = 0;
        if (invites != null) {
            for (Invite invite : invites) {
                if (invite != null && invite.getState() == Invite.INVITE_STATE_WAIT) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Loads the request list from the server (api/invite/list), keeps it in tb_invite and reports how many are
     * unhandled (a change of the stored count is posted as ApplyListChangedEvent); without an answer it counts the
     * stored ones.
     */
    public static class UnreadCountPresenter {

        /**
         * Nullable; release clears it, and report checks it.
         */
        private UnreadCountCallback callback;

        public UnreadCountPresenter(UnreadCountCallback callback) {
            this.callback = callback;
        }

        public void loadUnreadCount() {
            InviteApi.getInviteList(new ApiCallback<BaseEntity<List<Invite>>>(VanishApplication.getAppContext(), false, true) {
                @Override
                public void onSuccess(final BaseEntity<List<Invite>> entity) {
                    // A refusal or missing payload does not clear the badge; the stored
                    // invitations are counted instead.
                    if (entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                        countLocal();
                        return;
                    }
                    // Database reads and writes run on the background executor. The count comes
                    // back on the UI thread, where the callback is called.
                    Task.call(new Callable<Integer>() {
                        @Override
                        public Integer call() {
                            InviteDao invites = DatabaseManager.getDao(InviteDao.class);
                            // Counted before saveAll, so the comparison below sees the waiting
                            // count before and after this answer was stored.
                            int stored = countUnhandled(invites.queryAll());
                            invites.saveAll(entity.getPayload());
                            if (countUnhandled(invites.queryAll()) != stored) {
                                // new or handled elsewhere (another phone): the hub's and the contacts tab's badges follow
                                EventBus.getDefault().post(new ApplyListChangedEvent());
                            }
                            // The reported number comes from the server's list itself, not from
                            // the stored table after the save.
                            return countUnhandled(entity.getPayload());
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integer, Void>() {
                        @Override
                        public Void then(Task<Integer> task) {
                            // A faulted task, such as one that failed in the database, reports 0
                            // instead of an error.
                            report(task.isFaulted() ? 0 : task.getResult());
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onFail() {
                    countLocal();
                }
            });
        }

        /**
         * Same threading as the server path: the count is made in the background and reported on
         * the UI thread.
         */
        private void countLocal() {
            Task.call(new Callable<Integer>() {
                @Override
                public Integer call() {
                    return countUnhandled(DatabaseManager.getDao(InviteDao.class).queryAll());
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integer, Void>() {
                @Override
                public Void then(Task<Integer> task) {
                    report(task.isFaulted() ? 0 : task.getResult());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        /**
         * The only place the callback is called, on the UI thread in both paths.
         */
        private void report(int count) {
            if (callback != null) {
                callback.onUnreadCount(count);
            }
        }

        public void release() {
            callback = null;
        }

        public interface UnreadCountCallback {
            void onUnreadCount(int unreadApplyCount);
        }
    }

    /**
     * Adds no behaviour; the constructor only forwards the callback to the invite package's
     * InvitePresenter.
     */
    public static class InvitePresenter extends com.nordevan.pellaro.presenter.invite.InvitePresenter {

        public InvitePresenter(InviteCallback callback) {
            super(callback);
        }
    }
}
