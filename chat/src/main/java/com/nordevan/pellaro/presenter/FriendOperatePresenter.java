/*
 * Runs one-off operations on a single user and reports each result to one FriendOperateListener.
 * deleteFriend and deleteContact send the same server delete request and differ only in what they
 * report: status codes or message text. On success both remove the user locally through
 * removeLocal. setFriendship updates the stored User row, and checkUserInTeam counts local
 * UserDeptRelate rows on a background executor and answers on the UI thread. Every callback checks
 * the listener for null, so results that arrive after destroy reach no one.
 */
package com.nordevan.pellaro.presenter;

import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Operations on one friend: delete (api/friend/delete), set the friendship state (api/friend/friendship), and whether
 * the user is a member of one of my teams (local tb_user_dept_relate).
 */
public class FriendOperatePresenter {

    /**
     * The only receiver of results; it may be null, and destroy sets it to null.
     */
    private FriendOperateListener listener;

    public FriendOperatePresenter(FriendOperateListener listener) {
        this.listener = listener;
    }

    /** Deletes the friend; the result goes to onDeleteFriendSuccess / onDeleteFriendFailed. */
    public void deleteFriend(final String code, final int type) {
        // type is not sent to the server; it is only handed back in onDeleteFriendSuccess so the
        // caller can tell its own cases apart.
        InviteApi.deleteFriend(code, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // Local data changes only on STATUS_SUCCESS; any other status leaves it as it was
                // and reports the server's status code and message.
                if (entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    // The local removal and the ContactListChangedEvent happen before the listener
                    // is told, so the listener already sees the updated contact list.
                    removeLocal(code);
                    if (listener != null) {
                        listener.onDeleteFriendSuccess(code, type);
                    }
                } else if (listener != null) {
                    listener.onDeleteFriendFailed(code, entity.getStatus());
                    listener.onOperateFailed(entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    // -1 marks a request that got no server answer, as opposed to a server status
                    // code; onOperateFailed is not called in this case.
                    listener.onDeleteFriendFailed(code, -1);
                }
            }
        });
    }

    /** Removes the user from my contacts; the result goes to onDeleteContactSuccess / onDeleteContactFailed. */
    public void deleteContact(final String code) {
        // Uses the same endpoint as deleteFriend, but reports text for the screen instead of
        // codes.
        InviteApi.deleteFriend(code, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    removeLocal(code);
                    if (listener != null) {
                        String msg = entity.getMsg();
                        // An empty server message falls back to the contacts_del_success string,
                        // so onDeleteContactSuccess always receives text to show.
                        if (TextUtils.isEmpty(msg)) {
                            msg = VanishApplication.getAppContext().getString(R.string.contacts_del_success);
                        }
                        listener.onDeleteContactSuccess(code, msg);
                    }
                } else if (listener != null) {
                    listener.onDeleteContactFailed(entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    // A request with no server answer is reported as the network_failed string
                    // rather than as a code.
                    listener.onDeleteContactFailed(VanishApplication.getAppContext().getString(R.string.network_failed));
                }
            }
        });
    }

    /** Sets the friendship state (0 normal, 1 common contact, 2 invisible). */
    public void setFriendship(final String code, final int friendship) {
        // The friendship value is passed to the server unchecked; the method does not enforce the
        // 0 to 2 range.
        InviteApi.setFriendship(code, friendship, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    // The stored row is updated only if the user is already in the local database.
                    // ContactListChangedEvent is posted either way.
                    User user = DatabaseManager.queryById(User.class, code);
                    if (user != null) {
                        user.setFriendship(friendship);
                        DatabaseManager.insertOrReplace(user);
                    }
                    EventBus.getDefault().post(new ContactListChangedEvent(false));
                    if (listener != null) {
                        listener.onSetFriendshipSuccess(code, friendship);
                        listener.onOperateResult(code, entity.getMsg());
                    }
                } else if (listener != null) {
                    // A failure status reaches the listener as a code only; the server message is
                    // not passed on.
                    listener.onSetFriendshipFailed(code, entity.getStatus());
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    // -1 again marks a request that got no server answer.
                    listener.onSetFriendshipFailed(code, -1);
                }
            }
        });
    }

    /** Whether the user is in one of my teams (stored department relations); answers isUserInTeam / onUserInTeamResult. */
    public void checkUserInTeam(final String code) {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null code is replaced with an empty string so the selection arguments never
                // hold null. Any count above zero means the user is in a team.
                return DatabaseManager.count(UserDeptRelate.class, "code = ?", new String[]{code == null ? "" : code}) > 0;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // A faulted query counts as "not in team", so the listener always gets a boolean.
                boolean in = !task.isFaulted() && Boolean.TRUE.equals(task.getResult());
                if (listener != null) {
                    // Both callbacks receive the same value, so a screen may implement either one.
                    listener.isUserInTeam(code, in);
                    listener.onUserInTeamResult(code, in);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Pending requests are not cancelled; their callbacks still run, but with no listener they
     * only change local data.
     */
    public void destroy() {
        listener = null;
    }

    /**
     * Static, so both delete paths share it. It removes the user through UserListPresenter, then
     * posts the event that makes contact lists reload.
     */
    private static void removeLocal(String code) {
        UserListPresenter.removeFriend(code);
        EventBus.getDefault().post(new ContactListChangedEvent(false));
    }

    /** Results of the operations; screens override those they use. */
    public interface FriendOperateListener {
        /**
         * All methods default to empty bodies, so a listener overrides only what its screen uses.
         */
        default void onOperateFailed(String msg) {
        }

        default void onOperateResult(String targetCode, String result) {
        }

        default void onDeleteFriendSuccess(String targetCode, int type) {
        }

        default void onDeleteFriendFailed(String targetCode, int errorCode) {
        }

        default void isUserInTeam(String code, boolean isIn) {
        }

        default void onUserInTeamResult(String code, boolean isIn) {
        }

        default void onDeleteContactSuccess(String userCode, String toast) {
        }

        default void onDeleteContactFailed(String errorMsg) {
        }

        default void onSetFriendshipSuccess(String userCode, int friendshipStatus) {
        }

        default void onSetFriendshipFailed(String userCode, int errorCode) {
        }
    }
}
