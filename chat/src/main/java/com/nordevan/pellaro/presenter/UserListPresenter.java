package com.nordevan.pellaro.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.UserListPayload;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The friend list (contacts tab, pickers): kept in tb_users, the friend codes under a key of the account's database,
 * refreshed from the server (InviteApi.getFriendList). Lists are sorted by pinyin (A–Z, others under '#').
 */
public class UserListPresenter {

    private static final String TAG = "UserListPresenter";
    /** Key of the friend codes (a JSON array) in the key/value table. */
    public static final String KEY_FRIEND_CODES = "friend_codes";
    /** Key set by a friend request accepted (CoreHolder) until the list is fetched again: the next load asks the server. */
    public static final String KEY_FRIENDS_CHANGED = "friends_changed";

    private ContactListListener listener;
    private boolean released;
    /** The picker's scope given to {@link #loadUserList(int)}: a server answer for scope 1 lists the visible friends. */
    private int scope;

    public UserListPresenter(ContactListListener listener) {
        this.listener = listener;
    }

    /** Shows the stored friends; with none stored yet (or a friend accepted since), asks the server. */
    public void loadUserList() {
        loadUserList(true);
    }

    /**
     * Shows the stored friends.
     *
     * @param refreshIfEmpty ask the server when nothing is stored yet (or a friend was accepted since)
     */
    public void loadUserList(final boolean refreshIfEmpty) {
        // read before the friends: a list stored while they are read (the contacts tab's fetch) is asked for again
        final boolean[] stored = new boolean[1];
        Task.call(new Callable<List<User>>() {
            @Override
            public List<User> call() {
                stored[0] = hasStoredList();
                return scope == 1 ? queryVisibleFriends() : queryFriends();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<User>, Void>() {
            @Override
            public Void then(Task<List<User>> task) {
                if (task.isFaulted()) {
                    LogUtils.e(TAG, "loadUserList: " + task.getError());
                    deliverError(task.getError() == null ? "" : task.getError().getMessage());
                    return null;
                }
                List<User> users = task.getResult();
                if (refreshIfEmpty && !stored[0]) {
                    refreshUserList(true);
                    return null;
                }
                deliver(users);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows the stored friends of a picker's scope (GroupSelectState.getUserListScope()): 0 all contacts, 1 only
     * the friends not set invisible; with none stored yet (or a friend accepted since), asks the server.
     */
    public void loadUserList(final int scope) {
        this.scope = scope;
        if (scope == 0) {
            loadUserList(true);
            return;
        }
        final boolean[] stored = new boolean[1];
        Task.call(new Callable<List<User>>() {
            @Override
            public List<User> call() {
                stored[0] = hasStoredList();
                return queryVisibleFriends();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<User>, Void>() {
            @Override
            public Void then(Task<List<User>> task) {
                if (task.isFaulted()) {
                    deliverError(String.valueOf(task.getError()));
                } else if (!stored[0]) {
                    refreshUserList(true);
                } else {
                    deliver(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static List<User> queryVisibleFriends() {
        List<User> visible = new ArrayList<User>();
        for (User user : queryFriends()) {
            if (user.getFriendship() != User.FRIENDSHIP_SHATE_INVISIBLE) {
                visible.add(user);
            }
        }
        return visible;
    }

    /** Reads the stored friends again (after a local change). */
    public void reloadUserList(boolean showResult) {
        loadUserList(false);
    }

    /** Asks the server for the friend list, stores it and shows it. */
    public void refreshUserList(boolean showResult) {
        InviteApi.getFriendList(new ApiCallback<BaseEntity<UserListPayload>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(final BaseEntity<UserListPayload> entity) {
                if (entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                    deliverError(entity.getMsg());
                    return;
                }
                final List<User> users = entity.getPayload().getContactsList() == null
                        ? new ArrayList<User>() : entity.getPayload().getContactsList();
                Task.call(new Callable<List<User>>() {
                    @Override
                    public List<User> call() {
                        saveFriends(users);
                        return scope == 1 ? queryVisibleFriends() : sortUsers(new ArrayList<User>(users));
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<User>, Void>() {
                    @Override
                    public Void then(Task<List<User>> task) {
                        if (task.isFaulted()) {
                            deliverError(String.valueOf(task.getError()));
                        } else {
                            deliver(task.getResult());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onFail() {
                deliverError(null);
            }
        });
    }

    public void release() {
        released = true;
        listener = null;
    }

    private void deliver(List<User> users) {
        if (!released && listener != null) {
            listener.showUserList(users);
            listener.onShowUserList(users);
        }
    }

    private void deliverError(String msg) {
        if (!released && listener != null) {
            listener.getUserListError(msg);
            listener.onGetUserListError(msg);
        }
    }

    // ------------------------------------------------------------------ local store

    private static boolean hasStoredList() {
        return DatabaseManager.getValue(KEY_FRIEND_CODES) != null && DatabaseManager.getValue(KEY_FRIENDS_CHANGED) == null;
    }

    /** The stored friend codes (empty when none). */
    public static List<String> getFriendCodes() {
        String json = DatabaseManager.getValue(KEY_FRIEND_CODES);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<String>();
        }
        try {
            List<String> codes = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            return codes == null ? new ArrayList<String>() : codes;
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

    public static void saveFriendCodes(List<String> codes) {
        DatabaseManager.putValue(KEY_FRIEND_CODES, new Gson().toJson(codes));
        UserManager.getInstance().setFriendCodes(codes);
    }

    /** Keeps the users in tb_users and their codes as the friend list. */
    public static void saveFriends(List<User> users) {
        List<String> codes = new ArrayList<String>();
        for (User user : users) {
            if (user == null || TextUtils.isEmpty(user.getCode())) {
                continue;
            }
            DatabaseManager.insertOrReplace(user);
            codes.add(user.getCode());
        }
        saveFriendCodes(codes);
        DatabaseManager.removeValue(KEY_FRIENDS_CHANGED);
    }

    /** Drops one code from the friend list (the user stays known in tb_users). */
    public static void removeFriend(String code) {
        List<String> codes = getFriendCodes();
        if (codes.remove(code)) {
            saveFriendCodes(codes);
        }
    }

    /** The stored friends, sorted by pinyin. */
    public static List<User> queryFriends() {
        List<String> codes = getFriendCodes();
        UserManager.getInstance().setFriendCodes(codes);
        List<User> users = new ArrayList<User>();
        for (String code : codes) {
            User user = DatabaseManager.queryById(User.class, code);
            if (user != null) {
                users.add(user);
            }
        }
        return sortUsers(users);
    }

    /** Fills pinyin / sortLetters of each user and sorts them: A–Z by pinyin, then '#'. */
    public static List<User> sortUsers(List<User> users) {
        PinyinTool tool = new PinyinTool();
        for (User user : users) {
            String name = user.getShowName();
            String pinyin = "";
            try {
                pinyin = tool.toPinyin(name == null ? "" : name);
            } catch (Exception e) {
                pinyin = name == null ? "" : name.toUpperCase();
            }
            user.setPinyin(pinyin);
            String first = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            user.setSortLetters(first.matches("[A-Z]") ? first : "#");
        }
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                boolean aOther = "#".equals(a.getSortLetters());
                boolean bOther = "#".equals(b.getSortLetters());
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return a.getPinyin().compareTo(b.getPinyin());
            }
        });
        return users;
    }

    /**
     * Results of the friend list; both names of each callback are called (screens override the one they use).
     */
    public interface ContactListListener {
        default void showUserList(List<User> userList) {
        }

        default void getUserListError(String msg) {
        }

        default void onShowUserList(List<User> userList) {
        }

        default void onGetUserListError(String msg) {
        }
    }
}
