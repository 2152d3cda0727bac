/*
 * Holds the logged-in user and the data kept for him in memory during this run. Identity getters
 * prefer the Self set at login and fall back to SessionConfig. clearUser replaces the singleton
 * with a fresh instance marked cleared. From then on, stored login data no longer counts as logged
 * in, and no token is returned, until onLogin or setLoginState(true). onLogin starts the core and
 * the data sync.
 */
package com.nordevan.pellaro.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.company.CompanyDataManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.db.tableEnity.ChatMsg_;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.emotion.model.EmotionPackage;
import com.nordevan.pellaro.presenter.GroupCategoryPresenter;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The logged-in user (kept in {@link SessionConfig}) and the in-memory data that belongs to him
 * during this run: friends, robots, status text, the chat being forwarded, the emotion package.
 */
public class UserManager {

    private static final String TAG = "UserManager";
    /**
     * Not final, because clearUser swaps in a new object; callers should fetch it through
     * getInstance each time and not keep a reference.
     */
    private static UserManager instance = new UserManager();

    private Self self;
    private String myStatus = "";
    private final Set<String> friendCodes = new HashSet<>();
    private final Set<String> robotCodes = new HashSet<>();
    private EmotionPackage currentEmotionPackage;
    private ChatMsg_ forwardChatMsg;
    private List<RecentMsg> recentMsgs = new ArrayList<>();
    private List<String> localDataList = new ArrayList<>();
    private boolean waitingServerPush;
    private boolean vpnOpen;
    /**
     * Set by onLogin or setLoginState; on a fresh instance after clearUser it is false, which lets
     * the cleared flag take effect.
     */
    private boolean loggedIn;
    /** The blank user a log-out leaves (clearUser): the stored login, kept while its request is slow or refused, is no more his. */
    private boolean cleared;

    public static UserManager getInstance() {
        return instance;
    }

    private static Context ctx() {
        return VanishApplication.getAppContext();
    }

    // ------------------------------------------------------------ login state

    /** Keeps the user returned by login / register / sync and stores it. */
    public void setSelf(Self self) {
        this.self = self;
        SessionConfig.saveSelf(self);
    }

    public Self getSelf() {
        return self;
    }

    public void setLoginState(boolean loggedIn) {
        this.loggedIn = loggedIn;
        SessionConfig.setLoginState(ctx(), loggedIn);
    }

    public boolean isLoggedIn() {
        // After clearUser, the stored login state is ignored until loggedIn is set; on a first
        // start (not cleared) the stored state alone is enough.
        return loggedIn || !cleared && SessionConfig.isLoggedIn(ctx());
    }

    /** Called when a login finished: SIP registration and the first data pull start. */
    public static void onLogin() {
        instance.loggedIn = true;
        LogUtils.info(TAG, "onLogin user=" + instance.getUserCode());
        // The push sync flag is stored before the core starts and the data sync begins.
        SessionConfig.setNeedSyncPush(ctx(), true);
        CoreHolder.getInstance().start();
        DataSyncHelper.syncData(ctx());
    }

    public static void onLoginFinished() {
        onLogin();
    }

    /** Forgets the user in memory, with his group lists, companies, contacts and meeting invitations (every end of a session). */
    public static void clearUser() {
        // The new instance has empty friends, robots and lists.
        UserManager old = instance;
        instance = new UserManager();
        instance.cleared = true;
        // Clearing the old set also empties it for any caller still holding the set from an
        // earlier getFriendCodes.
        old.friendCodes.clear();
        GroupCategoryPresenter.clearCache();
        CompanyDataManager.getInstance().clear();
        CoreHolder.dropInvitations();
        LogUtils.info(TAG, "clearUser");
    }

    public static void clear() {
        clearUser();
    }

    public static void reset() {
        clearUser();
    }

    /** Forgets the user in memory and his stored session. */
    public static void clearUserData() {
        clearUser();
        // Runs after clearUser, so the stored login is removed as well; clearUser alone leaves it
        // stored.
        SessionConfig.clearLoginInfo();
    }

    // ------------------------------------------------------------ identity

    public String getUserCode() {
        // An empty code in Self counts as missing and falls back to the stored value; getUserName
        // and getEmail follow the same rule.
        if (self != null && !TextUtils.isEmpty(self.getCode())) {
            return self.getCode();
        }
        return SessionConfig.getUserCode(ctx());
    }

    public String getCurrentUserCode() {
        return getUserCode();
    }

    public String getLoginUserCode() {
        return getUserCode();
    }

    public String getSelfCode() {
        return getUserCode();
    }

    public String getUserId() {
        return getUserCode();
    }

    public String getUserName() {
        if (self != null && !TextUtils.isEmpty(self.getUsername())) {
            return self.getUsername();
        }
        return SessionConfig.getUserName(ctx());
    }

    public String getEmail() {
        if (self != null && !TextUtils.isEmpty(self.getEmail())) {
            return self.getEmail();
        }
        return SessionConfig.getEmail(ctx());
    }

    public String getToken() {
        if (self != null && !TextUtils.isEmpty(self.getToken())) {
            return self.getToken();
        }
        // With no token in Self, a cleared instance that has not logged in again returns null, not
        // the stored token.
        if (cleared && !loggedIn) {
            return null;
        }
        return SessionConfig.getToken(ctx());
    }

    /** The logged-in user as a contact entry. */
    public User getCurrentUser() {
        User user = new User();
        user.setCode(getUserCode());
        user.setUsername(getUserName());
        user.setEmail(getEmail());
        // The phone number always comes from SessionConfig, as Self is not consulted for it.
        user.setTelephone(SessionConfig.getPhone(ctx()));
        return user;
    }

    // ------------------------------------------------------------ data of this run

    public String getMyStatus() {
        return myStatus;
    }

    public void setMyStatus(String status) {
        // Null is stored as an empty string, so getMyStatus never returns null.
        myStatus = status == null ? "" : status;
    }

    public Set<String> getFriendCodes() {
        return friendCodes;
    }

    public void setFriendCodes(List<String> codes) {
        friendCodes.clear();
        if (codes != null) {
            friendCodes.addAll(codes);
        }
    }

    public void addRobot(String code) {
        if (code != null) {
            robotCodes.add(code);
        }
    }

    public boolean isRobot(String code) {
        return robotCodes.contains(code);
    }

    public EmotionPackage getCurrentEmotionPackage() {
        return currentEmotionPackage;
    }

    public void setCurrentEmotionPackage(EmotionPackage emotionPackage) {
        currentEmotionPackage = emotionPackage;
    }

    public ChatMsg_ getForwardChatMsg() {
        return forwardChatMsg;
    }

    public void setForwardChatMsg(ChatMsg_ msg) {
        forwardChatMsg = msg;
    }

    public List<RecentMsg> getRecentMsgs() {
        return recentMsgs;
    }

    public void updateRecentMsgs(List<RecentMsg> msgs) {
        // Keeps a copy, so later changes to the caller's list do not affect this one; null gives
        // an empty list.
        recentMsgs = msgs == null ? new ArrayList<RecentMsg>() : new ArrayList<>(msgs);
    }

    public List<String> getLocalDataList() {
        return localDataList;
    }

    public void setLocalDataList(List<String> list) {
        // Unlike updateRecentMsgs, this keeps the caller's own list object.
        localDataList = list == null ? new ArrayList<String>() : list;
    }

    /** Large lists load completely (no paging) while the local data list is small. */
    public boolean isUnlimitedLoad() {
        // 999 entries still give true; 1000 or more give false.
        return localDataList.size() < 1000;
    }

    public void setWaitingServerPush(boolean waiting) {
        waitingServerPush = waiting;
    }

    public void setVpnOpen(boolean open) {
        vpnOpen = open;
        // Also updates the shared VPN state, which sets its status to match.
        VpnStatusManager.setVpnOn(open);
    }
}
