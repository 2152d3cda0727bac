/*
 * Runs a one-to-one chat screen on top of ChatActivity. Static launch helpers check the peer code,
 * record it as the current chat, and start the screen with the code, display name and an optional
 * search hit as extras. During page setup the peer's User is read from the local database and also
 * fetched from the server. Each result reaches setUserInfo on the UI thread, which sorts the peer
 * into self chat, robot or ordinary peer and sets the title, call button, input modes and send
 * permission. Many overrides branch on whether the peer code equals the signed-in user's own code,
 * and that code is known only after initChatPage sets selfCode.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.impl.ConversationDao;
import com.nordevan.pellaro.database.dao.impl.LocalDataDao;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.event.PersonInfoRefreshEvent;
import com.nordevan.pellaro.event.PersonMemoNameEvent;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.AvatarLoader;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 单聊页面
 */

public class SingleChatActivity extends ChatActivity {
    /**
     * The peer's profile; it stays null until a local or network lookup reaches setUserInfo, and
     * methods such as hasRightLayout and getInputBarIcons read it.
     */
    private User user; // 对方用户信息
    /**
     * Set to true only when the server answers the user lookup with result code 2.
     */
    private boolean userDeleted = false; // 用户是否已删除或被封禁
    /**
     * 自己的账号
     */
    private String selfCode;

    /**
     * Opens the chat from a search result: the peer code and display name come from the message,
     * and the message itself goes along as the search_msg extra.
     */
    public static void launchWithMsg(Context context, TfsMsg searchMsg) {
        String remotCode = searchMsg.getRemoteCode();
        String showName = searchMsg.getShowName();
        launchWithSearch(context, remotCode, showName, searchMsg);
    }

    public static void launch(Context context, String code, String chatTitleName) {
        launchWithSearch(context, code, chatTitleName, null);
    }

    public static void launchWithSearch(Context context, String code, String chatTitleName, TfsMsg searchMsg) {

        // A null context or empty code is only logged; nothing starts and the caller gets no
        // error.
        if (context == null || TextUtils.isEmpty(code)) {
            LogUtils.log("SingleChatActivity", "参数为空 context=" + context + ",remoteCode=" + code);
            return;
        }
        // The peer is registered as the current chat before the activity is started.
        ActivityStack.getInstance().setCurrentChat(code);
        Bundle b = new Bundle();
        b.putString("remote_code", code);
        b.putString("chat_display_name", chatTitleName);
        // search_msg is added only when present, so launch() produces no such extra.
        if (searchMsg != null) {
            b.putSerializable("search_msg", searchMsg);
        }
        ActivityUtils.startActivity(context, SingleChatActivity.class, b);
    }

    /**
     * Self-chat setup: the call button is hidden, and loadChatMsg(false, false) builds a one-entry
     * list holding only the general mode.
     */
    private void initPresenters() {
        setRightLeftLayoutVisible(View.GONE);
        loadChatMsg(false, false);
    }


    /**
     * True when the peer code equals the own code, which means a chat with oneself; selfCode is
     * assigned in initChatPage, so this relies on being called after it.
     */
    private boolean initTouchListener() {
        LogUtils.log(TAG, "isSlefChatRoom mSlefCode = " + selfCode + " mRemoteCode = " + remoteCode);
        if (selfCode.equals(remoteCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 先读取本地用户信息，再从网络更新
     */
    private void initChatData() {
        // Both lookups run asynchronously and each ends in setUserInfo on the UI thread, so the
        // page can be set up twice, and the one that finishes last wins.
        requestChatRoomStatus();
        updateRoomStatusUi();
    }

    private void requestChatRoomStatus() {
        // The database read runs on the Bolts background executor and the continuation on the UI
        // thread, because setUserInfo touches views; a null result (no local record) leaves the
        // page unchanged.
        Task.call(new Callable<User>() {
                   public User getLocalUser() {
                       return DatabaseManager.getDao(LocalDataDao.class).getUserByCode(remoteCode);
                   }

                   @Override
                   public User call() {
                       return getLocalUser();
                   }
               }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<User, Object>() {
                   @Override
                   public Object then(Task<User> task) throws Exception {
                       User remoteUser = task.getResult();
                       if (remoteUser != null) {
                           setUserInfo(remoteUser);
                       }
                       return null;
                   }
               }, Task.UI_THREAD_EXECUTOR
        );
    }

    private void updateRoomStatusUi() {
        // On success the user is cached and the page refreshed; server code 2 removes the peer's
        // local data instead.
        InviteApi.getUserInfo(remoteCode, 0, new ApiCallback<BaseEntity<User>>(this, false, true) {
            @Override
            public void onSuccess(BaseEntity<User> user) {
                super.onSuccess(user);
                onUserResponse(user);
            }

            public void onUserResponse(final BaseEntity<User> entity) {
                Task.call(new Callable<User>() {
                               public User saveUserToLocal() {
                                   User user = entity.getPayload();
                                   // A missing payload or empty code returns null, which the UI
                                   // continuation treats as nothing to apply.
                                   if (user == null) {
                                       LogUtils.log("NetworkCallback", "getMemberFromNetwork userInfo is null");
                                       return null;
                                   }
                                   String userCode = user.getCode();
                                   if (StringUtils.isEmpty(userCode)) {
                                       LogUtils.log("NetworkCallback", "getMemberFromNetwork getCode is null");
                                       return null;
                                   }
                                   // 请求网络头像
                                   AvatarLoader.loadAvatar(userCode, user.getAvatar(), true);
                                   User.isRobotAndDealRobotAuth(user);
                                   DatabaseManager.getDao(LocalDataDao.class).saveUser(user);
                                   // 全局刷新通讯录
                                   EventBus.getDefault().post(new ContactListChangedEvent());
                                   return user;
                               }

                               @Override
                               public User call() {
                                   return saveUserToLocal();
                               }
                           }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<User, Void>() {
                               @Override
                               public Void then(Task<User> task) throws Exception {
                                   if (task.getResult() != null) {
                                       setUserInfo(task.getResult());
                                   }
                                   return null;
                               }
                           }, Task.UI_THREAD_EXECUTOR
                );
            }

            @Override
            public void onFail() {
                super.onFail();
            }

            @Override
            public void onServerFail(int serverResultCode) {
                super.onServerFail(serverResultCode);
                // Code 2 deletes both the cached user and the conversation, then marks the peer
                // deleted; other codes are only logged.
                if (2 == serverResultCode) { // 用户被注销或删除
                    DatabaseManager.getDao(LocalDataDao.class).deleteUser(remoteCode);
                    DatabaseManager.getDao(ConversationDao.class).deleteConversation(remoteCode);
                    initUrlPresenter();
                } else {
                    LogUtils.log("NetworkCallback", "getMemberFromNetwork:serverResultCode=" + serverResultCode);
                }
            }

        });

    }

    /**
     * 标记用户已删除
     */
    private void initUrlPresenter() {
        // The flag is set before onUserDeleted so it already reads true when that callback runs.
        userDeleted = true;
        onUserDeleted();
    }

    private void readIntentExtras() {
        // Shows the call button beside the settings button for an ordinary peer.
        setRightLeftLayoutVisible(View.VISIBLE);
    }

    /**
     * 打开对方个人信息页
     */
    private void initBottomInputFragment() {
        // Reached from avatar and title taps; the profile page is filled from the locally cached
        // user, so nothing opens while no record is cached.
        if (this.remoteCode == null) {
            LogUtils.log(TAG, "onHeadClick mRemoteCode->error");
            return;
        }
        User localUser = DatabaseManager.getDao(LocalDataDao.class).getUserByCode(this.remoteCode);
        if (localUser == null) {
            LogUtils.log(TAG, "onHeadClick localUser->error");
            return;
        }
        String userCode = localUser.getCode();
        String userName = localUser.getShowName();//包括备注名
        String userAvatar = localUser.getAvatar();//头像
        PersonageInfoActi.start(SingleChatActivity.this, userCode, userName, userAvatar);
    }

    /**
     * Builds the same extras as launchWithSearch, without a search message, and returns the intent
     * instead of starting it; the current chat is set here even if the intent is never used.
     */
    public static Intent createIntent(Context context, String code, String chatTitleName) {
        if (context == null || TextUtils.isEmpty(code)) {
            LogUtils.log("SingleChatActivity", "参数为空 context=" + context + ",remoteCode=" + code);
            return null;
        }
        ActivityStack.getInstance().setCurrentChat(code);
        Bundle b = new Bundle();
        b.putString("remote_code", code);
        b.putString("chat_display_name", chatTitleName);
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtras(b);
        return intent;
    }


    /**
     * 根据模式判断是否可以发送消息
     *
     * @param userInfo
     */
    private void updateSendPermission(User userInfo) {
        // Used for non-robot peers only; setUserInfo skips it when applyRobotView returns true.
        boolean canSendMsg = User.isCanSendMsg(userInfo);
        setChatroomSendEnable(canSendMsg);
    }

    /**
     * 显示对讲机
     *
     * @return 是否为对讲机
     */
    private boolean applyRobotView(User user) {
        // Returns true only for a robot peer in a chat with someone else; self chat and ordinary
        // peers return false, so setUserInfo goes on to apply send permission.
        if (user == null) {
            LogUtils.log(TAG, "isRobotdealPageView user->error");
            return false;
        }
        // The self-chat check comes before the robot check: self chat gets no call button and only
        // the general mode.
        if (initTouchListener()) {
            initPresenters();
            setMidText(user.getShowSelfName(getMidTextView(), this));
            return false;
        } else {
            // robot_callAuth 对讲机对象 如果有音视频 显示音视频图标
            boolean isRobot = User.isRobot(user);
            if (isRobot) {
                applyRobotAuth(user);
                return true;
            } else {
                readIntentExtras();
                return false;
            }
        }
    }

    /**
     * 设置对讲机权限
     *
     * @param user
     */
    private void applyRobotAuth(User user) {
        if (user == null) {
            LogUtils.log(TAG, "dealRobotViewShow user->error");
            return;
        }
        // The call button follows the robot's call permission.
        final boolean robotCallAuth = user.isRobot_callAuth();
        if (robotCallAuth) {
            setRightLeftLayoutVisible(View.VISIBLE);
        } else {
            setRightLeftLayoutVisible(View.GONE);
        }
        boolean videochatAuth = user.isRobot_videochatAuth(); //音视频呼入权限
        boolean robot_cloudAuth = user.isRobot_cloudAuth(); //云盘权限
        boolean robot_fileAuth = user.isRobot_fileAuth(); //文件权限
        boolean robot_cameraAuth = user.isRobot_cameraAuth();//照相机权限
        boolean robot_sendImgAuth = user.isRobot_sendImgAuth();//手机相册权限
        boolean robot_archiveAauth = user.isRobot_archiveAauth();//文档权限
        boolean robot_calendarAuth = user.isRobot_calendarAuth();//日历权限
        boolean robot_emailAuth = user.isRobot_emailAuth();//邮件权限
        boolean robot_contactAuth = user.isRobot_contactAuth();//联系人权限
        boolean robot_voiceAuth = user.isRobot_voiceAuth();//语音权限
        // Each missing permission passes its menu key to the input fragment; keys for granted
        // permissions are not passed.
        if (!videochatAuth) {
            bottomInputFragment.setFunctionMenuText("video_call");
        }

        if (!robot_cloudAuth) {
            bottomInputFragment.setFunctionMenuText("cloud_drive");
        }

        if (!robot_fileAuth) {
            bottomInputFragment.setFunctionMenuText("file");
        }
        if (!robot_cameraAuth) {
            bottomInputFragment.setFunctionMenuText("take_photo");
        }
        if (!robot_sendImgAuth) {
            bottomInputFragment.setFunctionMenuText("phone_album");
        }
        if (!robot_archiveAauth) {
            bottomInputFragment.setFunctionMenuText("archive");
        }
        if (!robot_calendarAuth) {
            bottomInputFragment.setFunctionMenuText("calendar_event");
        }
        if (!robot_emailAuth) {
            bottomInputFragment.setFunctionMenuText("email");
        }
        if (!robot_contactAuth) {
            bottomInputFragment.setFunctionMenuText("contact");
        }
        // The voice permission decides whether the input switch is visible.
        if (!robot_voiceAuth) {
            bottomInputFragment.setSwitchVisible(false);
        } else {
            bottomInputFragment.setSwitchVisible(true);
        }
        // The conference key is passed for every robot, whatever its permissions.
        bottomInputFragment.setFunctionMenuText("phone_conference");
        boolean robot_sendMsgAuth = user.isRobot_sendMsgAuth();//发消息权限
        // Without send-message permission the input modes are not rebuilt here, so the previous
        // modes stay.
        if (robot_sendMsgAuth) {
            boolean robot_sendBurnMsgAuth = user.isRobot_sendBurnMsgAuth();//阅后即焚权限
            boolean robot_syncReadAuth = user.isRobot_syncReadAuth();//阅读回执权限
            loadChatMsg(robot_sendBurnMsgAuth, robot_syncReadAuth);
        }
    }


    /**
     * Builds parallel lists of icon and label ids with general first, then burn-after-reading and
     * read receipts when allowed; the mode matching roomStatus goes to the front. Example: with
     * burn and sync and roomStatus 3, burn is appended after general, then receipt is inserted at
     * 0, giving receipt, general, burn; with roomStatus 2 the result is burn, general, receipt.
     */
    private void loadChatMsg(boolean burn, boolean sync) {
        List<Integer> value = new ArrayList<>();
        List<Integer> lable = new ArrayList<>();
        value.add(R.drawable.butn_inputbar_general);
        lable.add(R.string.general_mode);
        if (burn) { // 阅后即焚
            if (roomStatus == 2) {
                value.add(0, R.drawable.butn_inputbar_snap_snapon);
                lable.add(0, (R.string.burn_after_reading));
            } else {
                value.add((R.drawable.butn_inputbar_snap_snapon));
                lable.add((R.string.burn_after_reading));
            }

        }
        if (sync) { // 阅读回执
            if (roomStatus == 3) {
                value.add(0, R.drawable.butn_inputbar_receipt);
                lable.add(0, (R.string.read_receipts));
            } else {
                value.add((R.drawable.butn_inputbar_receipt));
                lable.add((R.string.read_receipts));
            }
        }
        int[] valueArray = new int[value.size()];
        int[] lableArray = new int[lable.size()];
        // Both lists always grow together, so indexing the labels by the icon count stays in
        // range.
        for (int i = 0; i < value.size(); i++) {
            valueArray[i] = value.get(i);
            lableArray[i] = lable.get(i);
        }
        bottomInputFragment.showHintAt(valueArray, lableArray);
    }

    /**
     * A single chat is never a group, so group muting and group behaviour never apply.
     */
    @Override
    public boolean isGroupMuted() {
        return false;
    }

    @Override
    public boolean isGroupChat() {
        return false;
    }

    @Override
    public boolean canSendMsg() {
        return isChatroomSendEnabled;
    }

    @Override
    public boolean hasRightLayout() {
        // The settings side is offered except in self chat and for robots without call permission.
        return !initTouchListener() && (!User.isRobot(user) || user.isRobot_callAuth());
    }

    @Override
    protected void initTitle() {
        // Turns screenshot notification on or off from the peer's config; it does nothing until
        // user is known.
        if (this.user == null) {
            LogUtils.log(TAG, "checkIfOpenScreenShotRemind mUserInfo is null>error!");
            return;
        }
        isScreenShotActive = User.isScreenNotification(user.getPeer_config());
        LogUtils.log(TAG, "checkIfOpenScreenShotRemind isOpenScreenShotRemind=" + isScreenShotActive);
        setScreenShotEnabled(isScreenShotActive);
    }

    @Override
    public boolean isCalendarEnabled() {
        // Calendar is off when chatting with oneself; otherwise the base class decides. Email
        // below follows the same rule.
        if (initTouchListener()) {
            return false;
        } else {
            return super.isCalendarEnabled();
        }
    }

    @Override
    public boolean isEmailEnabled() {
        if (initTouchListener()) {
            return false;
        } else {
            return super.isEmailEnabled();
        }
    }


    @Override
    public boolean isVideoCallEnabled() {
        // Video call is offered for every peer except oneself.
        return !initTouchListener();
    }

    @Override
    public void hideSelectionBar() {
        // Restores the back arrow on the left title button.
        setLeftTvBackground(R.drawable.ic_title_bar_back);
    }

    @Override
    public void onAvatarClick(View v, int position) {
        initBottomInputFragment();
    }

    @Override
    public void onAvatarLongClick(View v, int position) {
    }

    /**
     * 更新对方用户信息及页面
     *
     * @param info
     */
    public void setUserInfo(User info) {
        // info is used below without a null check; both callers check for null before calling.
        this.user = info;
        // Robots get their rights from applyRobotAuth, so general send permission is applied only
        // when applyRobotView returns false.
        if (!applyRobotView(info)) { //如果是对讲机 自动去判断权限
            updateSendPermission(info);
        }
        initTitle();
        // Self chat shows the own-name form; other chats show the display name, which the code's
        // comments say includes a memo name.
        setMidText(initTouchListener() ? info.getShowSelfName(getMidTextView(), this)
                : info.getShowName());
    }

    @Override
    protected void setHeaderLayoutVisible(int visibility) {
        // Hiding always goes to the base class; showing is handled here and never calls it.
        if (visibility == View.GONE) {
            super.setHeaderLayoutVisible(visibility);
            return;
        }
        //如果是机器人 不显示会议 电话 和摄像头
        boolean robot = User.isRobot(user);
        // Robot peers skip this, which leaves the header buttons as they were.
        if (robot) {
            return;
        }
        // The call button stays hidden in self chat, while the settings button is shown either
        // way.
        if (!initTouchListener()) {
            setRightLeftLayoutVisible(visibility);
        }
        setRightLayoutVisible(visibility);
    }

    @Override
    public void onMembersChanged(List<User> deleteMembers, List<String> addCodes) {

    }

    @Override
    protected void onKeyboardToggle(boolean isShown) {
        super.onKeyboardToggle(isShown);
        // When true, the call button appears (except in self chat) and the hint is cleared; when
        // false, the call button hides, the input is emptied, and the hint says the two are not
        // contacts.
        if (isShown) {
            if (initTouchListener()) {
                setRightLeftLayoutVisible(View.GONE);
            } else {
                setRightLeftLayoutVisible(View.VISIBLE);
            }
            bottomInputFragment.setInputHint("");
            if (bottomInputFragment.getInputText().length() == 0) {// 如果有草稿信息就不需要清空
                bottomInputFragment.setInputText("");
            }
        } else {
            setRightLeftLayoutVisible(View.GONE);
            bottomInputFragment.setInputText("");
            bottomInputFragment.setInputHint(getString(R.string.you_two_are_not_each_others_contact));
        }
        // The adapter's send flag follows the same boolean.
        if (this.chatAdapter != null) {
            this.chatAdapter.setCanSendMsg(isShown);
        }
    }

    /**
     * 初始化聊天室
     */
    @Override
    public void initChatRoom() {
        super.initChatRoom();
        // user may still be null here, in which case applyRobotView only logs and returns.
        applyRobotView(user);
    }

    @Override
    protected void clickBack() {
        super.clickBack();
    }

    @Override
    protected void onTitleClick() {
        initBottomInputFragment();
    }

    /**
     * 对讲机InputIcon显示
     * Icon的显示和权限同时要控制
     */
    @Override
    public int[] getInputBarIcons() {
        // Self chat and robots get only the general icon; otherwise roomStatus 2 picks the
        // burn-first order. getModeLabels branches the same way, so icons and labels pair by
        // index.
        if (initTouchListener()) {
            return getGeneralIcon();
        } else if (User.isRobot(user)) {
            return getGeneralIcon();
        } else if (2 == roomStatus) {
            return getBurnReceiptIcons();
        } else {
            return getReceiptBurnIcons();
        }
    }

    /**
     * 输入栏模式标签
     *
     * @return
     */
    @Override
    public int[] getModeLabels() {
        if (initTouchListener()) {
            return getGeneralLabel();
        } else if (User.isRobot(user)) {
            return getGeneralLabel();
        } else if (2 == roomStatus) {
            return getBurnReceiptLabels();
        } else {
            return getReceiptBurnLabels();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; here the settings button opens this peer's
        // settings, and the call button starts a call and records an analytics event.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                SingleSettingActivity.start(SingleChatActivity.this, remoteCode);
                break;
            case R.id.rightLeftButton:
                newCall(0, null);
                AnalyticsUtils.onEvent("cChatCall");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onEventMainThread(PersonMemoNameEvent event) {
        LogUtils.log(TAG, "EBRefreshPersonMemoName：code=" + event.getUserCode() + " memoName=" + event.getMemoName());

        if (this.remoteCode == null) {
            LogUtils.log(TAG, "EBRefreshPersonMemoName mRemoteCode->error");
            return;
        }
        // Memo changes for other users are ignored; for this peer the title is replaced at once.
        if (!this.remoteCode.equals(event.getUserCode())) {
            LogUtils.log(TAG, "EBRefreshPersonMemoName mRemoteCode is not event.getmUserCode()");
            return;
        }

        setMidText(event.getMemoName());
    }

    public void onEventMainThread(PersonInfoRefreshEvent personInfoRefreshEvent) {
        LogUtils.log(TAG, "onEventMainThread EBRefreshPersonMemoName remoteCode = " + personInfoRefreshEvent.getRemoteCode());
        // This local shadows the field, hence the explicit this.remoteCode checks below.
        String remoteCode = personInfoRefreshEvent.getRemoteCode();
        if (TextUtils.isEmpty(this.remoteCode)) {
            return;
        }
        if (!(this.remoteCode.equals(remoteCode))) {
            return;
        }
        // A matching refresh fetches the peer from the server again, through the same save and
        // setUserInfo path.
        updateRoomStatusUi();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Settings icon on the right button, conference icon on the call button.
        setRightImageView(R.drawable.ic_group_setting);
        setRightLeftImageView(R.drawable.ic_conf);
    }

    @Override
    protected void initChatPage() {
        super.initChatPage();
        // Shows the name passed at launch until a user lookup replaces it.
        if (!TextUtils.isEmpty(remoteCode) && !TextUtils.isEmpty(remoteName)) {
            setMidText(remoteName);
        }
        // selfCode is set before initChatData, so the self-chat checks reached from setUserInfo
        // can read it.
        this.selfCode = UserManager.getInstance().getSelfCode();
        // Exact class match: subclasses reuse the page but skip the automatic peer lookup.
        if (this.getClass() == SingleChatActivity.class) {
            initChatData();
        }
    }
}
