/*
 * Extends ChatActivity for group chats. The static starters fill a bundle with the group id, type,
 * name and conference, and they send type 2 groups to ConferenceChatActivity. After initChatRoom,
 * a GroupInfoPresenter fetches group info and members. The returned Group is stored in the group
 * field, which drives the title, mute state, send permission, admin menu and screenshot notice.
 * EventBus handlers filter by remoteCode and then update that field or the bulletin, history and
 * title UI. The bulletin icon compares a creation time against the last read time that ConfigPrefs
 * stores per group.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.group.GroupSettingActivity;
import com.nordevan.pellaro.activity.group.SelectGroupMemberActivity;
import com.nordevan.pellaro.activity.chat.bulletin.BulletinHelper;
import com.nordevan.pellaro.config.ConfigPrefs;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.history.ReadStateUtils;
import com.nordevan.pellaro.event.GroupHistoryMsgStateEvent;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.event.NewBulletinEvent;
import com.nordevan.pellaro.event.GroupEncryptEvent;
import com.nordevan.pellaro.event.AdminLevelEvent;
import com.nordevan.pellaro.event.GroupChangeEvent;
import com.nordevan.pellaro.event.GroupIdEvent;
import com.nordevan.pellaro.event.GroupConfigEvent;
import com.nordevan.pellaro.event.LocalBulletinEvent;
import com.nordevan.pellaro.event.group.DeleteBulletinEvent;
import com.nordevan.pellaro.event.group.EBShowDialogByGroupRemove;
import com.nordevan.pellaro.event.GroupCodeEvent;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.group.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.AvatarLoader;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.GroupInfoPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.pellaro.commonlib.keyboard.KeyboardUtils;
import com.ypy.eventbus.EventBus;

import bolts.Task;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class GroupChatActivity extends ChatActivity {

    protected boolean memberListLoaded = false;

    /**
     * 群信息
     */
    protected Group group = null;

    /**
     * presenter
     */
    protected GroupInfoPresenter groupPresenter;



    /**
     * 公告 helper
     */
    private BulletinHelper bulletinHelper;


    /**
     * Returns null when groupId is empty. Unlike startWithMsg, it adds no answer_conf or
     * search_msg extra.
     */
    public static Intent getChatIntent(Context context, String groupId, String groupName, int groupType, String conference) {
        LogUtils.log("GroupChatActivity", "getGroupChatroomIntent groupId->" + groupId + ",groupName->" + groupName + ",groupType->" + groupType + ",conference->" + conference);
        if (TextUtils.isEmpty(groupId)) {
            LogUtils.log("GroupChatActivity", "getGroupChatroomIntent \u53c2\u6570\u4e3a\u7a7a context=" + context + ",groupId=" + groupId);
            return null;
        }
        // The current group id is recorded here, even if the caller never launches the intent.
        ActivityStack.getInstance().setCurrentGroupId(groupId);
        Bundle bundle = new Bundle();
        bundle.putInt("group_type", groupType);
        bundle.putString("remote_code", groupId);
        bundle.putString("chat_display_name", groupName);
        bundle.putString("conference", conference);
        Class clazz;
        // Group type 2 opens ConferenceChatActivity. Any other value opens this class.
        if (2 == groupType) {
            clazz = ConferenceChatActivity.class;
        } else {
            clazz = GroupChatActivity.class;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 比较bulletin时间
     */
    private void refreshLastCreate(long lastCreate) {
            //当前公告的时间
            long currentLastCreateTime = lastCreate;
            //本地保存的最后读取的公告时间
            long nativeLastCreateTime = ConfigPrefs.getBulletinReadCreateTime(remoteCode);
            // Example: a bulletin created at 1500 against a stored read time of 1200 shows the
            // new-bulletin icon. A read time of 1500 or more shows the plain icon.
            compareLastCreateTime(currentLastCreateTime, nativeLastCreateTime);
    }

    public static void start(Context context, int groupType, String remoteCode, String chatDisplayName, String conference) {
        // This is the plain launch: answerConf is false and no search message is attached.
        startWithMsg(context, groupType, remoteCode, chatDisplayName, conference, false, null);
    }

    /**
     * 打开群聊天室
     *
     * @param context         上下文
     * @param groupType       打开类型
     * @param remoteCode      群id
     * @param chatDisplayName 群聊天室名
     * @param conference      会议id
     * @param msg             搜索到的消息
     */
    public static void startWithMsg(Context context, int groupType, String remoteCode, String chatDisplayName, String conference, boolean answerConf, TfsMsg msg) {
        // A null context or empty group id launches nothing and only logs.
        if (context == null || TextUtils.isEmpty(remoteCode)) {
            LogUtils.log("GroupChatActivity", "\u53c2\u6570\u4e3a\u7a7a context=" + context + ",groupId=" + remoteCode);
            return;
        }
        ActivityStack.getInstance().setCurrentGroupId(remoteCode);
        Bundle bundle = new Bundle();
        bundle.putInt("group_type", groupType);
        bundle.putString("remote_code", remoteCode);
        bundle.putString("chat_display_name", chatDisplayName);
        bundle.putString("conference", conference);
        bundle.putBoolean("answer_conf", answerConf);
        // search_msg is added only when a message is given, so the receiver must handle a missing
        // extra.
        if (msg != null) {
            bundle.putSerializable("search_msg", msg);
        }
        Class clazz;
        if (2 == groupType) {
            clazz = ConferenceChatActivity.class;
        } else {
            clazz = GroupChatActivity.class;
        }
        ActivityUtils.startActivity(context, clazz, bundle);
    }

    /**
     * 从搜索界面进入的聊天室
     */
    public static void startFromSearch(Context context, TfsMsg msg) {
        // Always uses group type 1 and no conference. msg must be non-null, since getRemoteCode is
        // called on it.
        startWithMsg(context, 1, msg.getRemoteCode(), msg.getShowName(), null, false, msg);
    }

    /**
     * 更新群信息
     */
    private void updateGroupInfo(Group group) {
        // initTouchListener reads the group field, not this parameter. onGroupInfoSuccess assigns
        // the field before calling here, so both are the same object. readIntentExtras then
        // applies the mute state before the level button is set from roomStatus.
        initTouchListener();
        conference = group.getConference();
        AvatarLoader.updateGroupAvatar(group.getGroupId(), group.getAvatar(), true);
        readIntentExtras();
        if (bottomInputFragment != null) {
            bottomInputFragment.initSwitchLevelButton(roomStatus);
        }
    }

    /**
     * 打开群设置
     */
    private void openGroupSetting(String remoteCode, boolean isScroll) {
        // An empty group id opens nothing.
        if (StringUtils.isEmpty(remoteCode)) {
            LogUtils.log(TAG, "gotoGroupSetting -> mRemoteCode error");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("remote_code", remoteCode);
        bundle.putBoolean("is_scroll", isScroll);
        ActivityUtils.startActivity(this, GroupSettingActivity.class, bundle);
    }

    /**
     * 比较bulletin时间
     */
    private boolean compareLastCreateTime(long currentLastCreateTime, long nativeLastCreateTime) {
        LogUtils.log(TAG, "compareLastCreateTime currentLastCreateTime=" + currentLastCreateTime + ",nativeLastCreateTime=" + nativeLastCreateTime);
        // A strictly newer creation time counts as a new bulletin and returns true. An equal or
        // older time resets the icon and returns false.
        if (currentLastCreateTime > nativeLastCreateTime) {
            //有新bulletin
            initBottomInputFragment().setBulletinIcon(R.drawable.ic_pin_bulletin);
            return true;
        } else if (currentLastCreateTime <= nativeLastCreateTime) {
            initBottomInputFragment().setBulletinIcon(R.drawable.butn_bulletin_2);
        }
        return false;
    }

    /**
     * 初始化加载历史消息的提示 view
     */
    private void requestChatRoomStatus() {
        // Binds the loading-history view. Until this runs, updateRoomStatusUi does nothing,
        // because loadingHistoryView is null.
        loadingHistoryView = findViewById(R.id.loading_history_msg_view);
        loadingHistoryView.setText(R.string.load_history_msg);
    }

    /**
     * 更新房间状态的ui
     */
    private void updateRoomStatusUi() {
        if (loadingHistoryView != null) {
            // Visible only while ReadStateUtils reports that history for this group is still
            // loading.
            loadingHistoryView.setVisibility(ReadStateUtils.isLoadingHistory(remoteCode) ? View.VISIBLE : View.GONE);
        }
    }



    @Override
    public boolean canShowPopupMenu() {
        // Stays false until group info arrives. After that it depends only on adminLevel reaching
        // Group.ADMIN.
        if (group == null) {
            return false;
        }
        // 根据admin level来判断
        return group.getAdminLevel() >= Group.ADMIN;
    }

    @Override
    public boolean isGroupChat() {
        return true;
    }

    @Override
    public boolean canSendMsg() {
        return true;
    }

    @Override
    public boolean hasRightLayout() {
        return true;
    }

    @Override
    public boolean isGroupMuted() {
        // Only plain members can be muted. Any other admin level returns false, whatever the
        // group's mute type is.
        if (null == group) {
            return false;
        }
        if(group.getAdminLevel() != Group.MEMBER) {
            return false;
        }
        return Group.MUTE_TYPE_YES == group.getMuteType();
    }

    /**
     * 根据群设置决定是否开启截屏提醒
     */
    @Override
    protected void initTitle() {
        // Does nothing before group info arrives. onGroupInfoSuccess calls it last, so it runs
        // once the group is known.
        if (null == group) {
            LogUtils.log(TAG, "checkIfOpenScreenShotRemind mGroup is null>error!");
            return;
        }
        isScreenShotActive = Group.isScreenNotification(group.getGroupConfig());
        LogUtils.log(TAG, "checkIfOpenScreenShotRemind isOpenScreenShotRemind=" + isScreenShotActive);
        setScreenShotEnabled(isScreenShotActive);
    }

    @Override
    public boolean shouldShowConferenceMenu() {
        // Only group type 1 shows the conference menu.
        return 1 == groupType;
    }

    @Override
    public void hideSelectionBar() {
        setLeftTvBackground(R.drawable.ic_title_bar_back);
    }

    @Override
    public void onAvatarClick(View view, int position) {
        LogUtils.log(TAG, "\u70b9\u51fb\u4e86\u5934\u50cf position=" + position);
    }

    @Override
    public void onUsersSelected(List<User> userList, List<String> selectRemoteCodeList) {
    }

    protected void initPresenters() {
        // Reached from the rightLayout click in onClick.
        openGroupSetting(remoteCode, false);
    }

    public void initTouchListener() {
        //群聊标题
        if (null != group) {
            // The title goes through the setInputText hook. The member count is cached for the
            // parent class.
            String name = setInputText(group.getGroupName());
            groupMemberCount = group.getMemberCount();
            setMidText(name);
        } else {
            LogUtils.log(TAG, "updateGroupNameMember mGroup ->error");
        }
    }

    /**
     * Returns the name unchanged here. Both the title set from the group and the rename event pass
     * through it, so a subclass can alter both.
     */
    protected String setInputText(String name) {
        return name;
    }

    public String initChatData() {
        // Returns "" until group info has loaded.
        if (group == null) {
            LogUtils.log(TAG, "getGroupName mGroup->null");
            return "";
        }
        return group.getGroupName();
    }

    /**
     * 长按头像
     *
     * @param view     icon
     * @param position 点击的成员的position
     */
    @Override
    public void onAvatarLongClick(View view, int position) {
        LogUtils.log(TAG, "\u957f\u6309\u4e86\u5934\u50cfposition" + position);
    }

    @Override
    protected void onKeyboardToggle(boolean isOpen) {
        super.onKeyboardToggle(isOpen);
        // On open, the hint is cleared. On close, any typed text is discarded and the mute hint is
        // shown.
        if (isOpen) {
            bottomInputFragment.setInputHint("");
        } else {
            bottomInputFragment.setInputText("");
            bottomInputFragment.setInputHint(getString(R.string.group_all_mute_hint));
        }
    }

    @Override
    public void initChatRoom() {
        super.initChatRoom();
        // The parent's chat room set-up runs before group info and members are requested.
        initUrlPresenter();
    }

    /**
     * 初始化群信息 presenter 并请求群信息和群成员
     */
    private void initUrlPresenter() {
        groupPresenter = new GroupInfoPresenter(new GroupInfoPresenter.GroupInfoView() {
            @Override
            public void onGroupInfoSuccess(int memberCount, final Group group) {
                // A null group leaves the current field and UI unchanged.
                if(group == null){
                    LogUtils.log(TAG, "getGroupInfoSuccess group\u4e3a\u7a7a");
                    return;
                }
                // Must come first, because updateGroupInfo, isGroupMuted, canShowPopupMenu and
                // initTitle all read the field.
                GroupChatActivity.this.group = group;
                if (group != null && memberCount == 2) {
                    // When memberCount is 2, the group name is written to the database on a
                    // background thread so the UI thread is not blocked.
                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call(){
                            DatabaseManager.getBiz(GroupNameBiz.class).updateGroupName(group.getGroupId(), group.getGroupName());
                            return null;
                        }
                    }, Task.BACKGROUND_EXECUTOR);
                }
                // Bulletin state is refreshed only for group type 1 with memberCount 2 and a
                // non-null sync version. The bulletin is flagged when lastUpdate is later than the
                // stored read update time.
                if (1 == groupType && memberCount == 2) {
                    Group.SyncVersion syncVersion = group.getSyncVersion();
                    if (syncVersion != null) {
                        refreshLastCreate(syncVersion.getLastCreate());
                        initBottomInputFragment().showBulletin(group, (syncVersion.getLastUpdate() > ConfigPrefs.getBulletinReadUpdateTime(remoteCode)));
                    }
                }
                updateGroupInfo(group);
                // The first success also asks for a refresh of the group info. The flag keeps
                // later successes from asking again.
                if (!firstMsgLoadFinished) {
                    groupPresenter.refreshGroupInfo(remoteCode);
                    firstMsgLoadFinished = true;
                }
                initTitle();
            }

            @Override
            public void onGroupInfoError(String error) {
                LogUtils.log(TAG, "getGroupInfoError msg->" + error);
            }

            @Override
            public void onGroupMemberListSuccess(int memberCount, List<GroupUserRelate> groupUserRelateList) {
                // With a memberCount of 1, members are fetched again in four cases: the group is not
                // loaded yet, the list is empty, the chat is group type 2, or the group's member count
                // differs from the list size (e.g. 10 against 8).
                if (memberCount == 1) {
                    LogUtils.log(TAG, "getGroupMemberListSuccess ");
                    if (group == null || groupUserRelateList == null
                            || groupUserRelateList.size() == 0
                            || 2 == groupType
                            || group.getMemberCount() != groupUserRelateList.size()) {
                        groupPresenter.refreshGroupMembers(remoteCode);
                    }
                }
                // Called on every success, including one that has just triggered a refresh
                // request.
                initAdapter(groupUserRelateList);
            }

            @Override
            public void onGroupMemberListError(String error) {
            }
        });
        // Both requests start together. If members arrive before group info, group is still null,
        // which triggers a member refresh when memberCount is 1.
        groupPresenter.requestGroupInfo(remoteCode);
        groupPresenter.requestGroupMembers(remoteCode);
    }

    /**
     * 群成员列表获取成功
     */
    protected void initAdapter(List<GroupUserRelate> groupUserRelateList) {
        LogUtils.log(TAG, "getGroupMemberListSucc");
        // Set even for a null or empty list, so it only records that a member result arrived.
        memberListLoaded = true;
    }

    /**
     * 根据禁言状态设置是否可发送
     */
    private void readIntentExtras() {
        // Re-evaluated whenever the admin level or mute type changes, because isGroupMuted depends
        // on both.
        if (isGroupMuted()) {
            setChatroomSendEnable(false);
        } else {
            setChatroomSendEnable(true);
        }
    }

    /**
     * 初始化bulletinHelper
     */
    private BulletinHelper initBottomInputFragment() {
        // Created lazily on first use. onDestroy releases it only if it was created.
        if (bulletinHelper == null) {
            bulletinHelper = new BulletinHelper(this);
        }
        return bulletinHelper;
    }

    @Override
    protected void clickBack() {
        super.clickBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result 100 carries the chosen name in "remoteName". data must be
        // non-null for this pair.
        if(requestCode == 1 &&
                resultCode == 100){
            String remoteName= data.getStringExtra("remoteName");
            sendAtMessage(bottomInputFragment.getInputText(),remoteName);
        }
    }

    private void sendAtMessage(String curInputText,String remoteName){
        // 在输入框内容前插入 @成员名，并把光标移到末尾
        bottomInputFragment.setInputText("@" + remoteName + " " + curInputText);
        bottomInputFragment.setInputCursor(bottomInputFragment.getInputText().length());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The right button opens group settings. The right-left button opens member selection
            // with code 14 unless the user is muted.
            case R.id.rightLayout:
                initPresenters();
                break;
            case R.id.rightLeftButton:
                if (isGroupMuted()) {
                    LogUtils.log(TAG, "group mute");
                } else {
                    // If the keyboard is shown, it is hidden first, and the selection screen opens
                    // 100 ms later through mHandler.
                    if(KeyboardUtils.isKeyboardShown()){
                        LogUtils.log(TAG, "\u6709\u952e\u76d8");
                        hideSoftInputFromWindow();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SelectGroupMemberActivity.start(GroupChatActivity.this,remoteCode, 14);
                            }
                        }, 100);

                    }else{
                        LogUtils.log(TAG, "\u6ca1\u952e\u76d8");
                        SelectGroupMemberActivity.start(GroupChatActivity.this,remoteCode, 14);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both objects may be null if they were never created, hence the checks before release.
        if(null != bulletinHelper){
            bulletinHelper.release();
        }
        if (null != groupPresenter) {
            groupPresenter.release();
        }
    }

    /**
     * 群被移除或改名
     */
    public void onEventMainThread(GroupRefreshEvent event) {
        // On removal, every GroupChatActivity is finished through ActivityStack. No dialog is
        // posted when the removed user is the current user or group info never loaded. A
        // removeType of "1" replaces the event's message with the owner-dismissed text.
        if (remoteCode.equals(event.groupId)) {
            if (event.removed) {
                ActivityStack.getInstance().finishActivity(GroupChatActivity.class);
                if (UserManager.getInstance().getUserCode().equals(event.userCode)) {
                    return;
                }
                if (null == group) {
                    return;
                }
                String displayName = event.removeMsg;
                if ("1".equals(event.removeType)) {
                    displayName = getString(R.string.group_dismiss_by_owner);
                }
                EventBus.getDefault().post(new EBShowDialogByGroupRemove(displayName));
            } else {
                // A rename updates the title through setInputText and stores the new name in
                // remoteName.
                setMidText(setInputText(event.groupName));
                remoteName = event.groupName;
            }
        }
    }

    /**
     * 当有新bulletin时
     */
    public void onEventMainThread(NewBulletinEvent event) {
        // Bulletins for other groups are ignored. A bulletin posted by the current user does not
        // change the icon, but showBulletin still runs with true.
        if (!remoteCode.equals(event.getGroupId())) {
            LogUtils.log(TAG, "EBNewBulletin:not this group!");
            return;
        }
        String userCode = event.getUserCode();
        if (!TextUtils.isEmpty(userCode) && userCode.equals(SessionConfig.getUserCode(VanishApplication.getAppContext()))) {
            LogUtils.log(TAG, "EBNewBulletin new bulletin is self no need show badge>warn!");
        } else {
            refreshLastCreate(event.getCreateTime());
        }
        initBottomInputFragment().showBulletin(group, true);
    }

    /**
     * 群历史消息状态变更
     */
    public void onEventMainThread(GroupHistoryMsgStateEvent event) {
        int type = event.getType();
        String groupId = event.getGroupId();
        boolean hasHistory = event.hasHistoryMsg();
        LogUtils.log(TAG, "EBGetGroupHistoryMsgState type=" + type + ",groupId=" + groupId + ",hasHistoryMsg=" + hasHistory);
        // Type 0 re-reads the loading state. Type 1 means loading ended: the view is hidden and a
        // reload runs when history exists.
        if (TextUtils.isEmpty(groupId) || !groupId.equals(remoteCode)) {
            return;
        }
        if (type == 0) {
            updateRoomStatusUi();
        } else if (type == 1) {
            if (loadingHistoryView != null) {
                loadingHistoryView.setVisibility(View.GONE);
            }
            this.needReloadFlag = hasHistory;
            reloadIfPending();
        }
    }

    /**
     * 群加密类型变更
     */
    public void onEventMainThread(GroupEncryptEvent event) {
        // Ignored until group info has loaded.
        if (null != group && remoteCode.equals(event.getGroupId())) {
            group.setEncryptType(event.getEncryptType());
        }
    }

    /**
     * 当群接受到新的权限变更
     */
    public void onEventMainThread(AdminLevelEvent event) {
        // Only a change to the current user's own level is applied. The send state is then
        // recomputed, because a non-member is never muted.
        if (!remoteCode.equals(event.groupId)) {
            return;
        }
        String selfUserCode = SessionConfig.getUserCode(this);
        if (null != group && selfUserCode.equals(event.userCode)) {
            group.setAdminLevel(event.adminLevel);
            readIntentExtras();
        }
    }

    /**
     * 群信息变更时重新请求
     */
    public void onEventMainThread(GroupChangeEvent event) {
        if (remoteCode.equals(event.groupId)) {
            // groupPresenter is created in initChatRoom and must exist before this event arrives.
            groupPresenter.requestGroupMembers(remoteCode);
        }
    }

    /**
     * 当群接受到禁言的变更
     */
    public void onEventMainThread(GroupIdEvent event) {
        // Applies the new mute type and recomputes whether sending is allowed.
        if (null != group && remoteCode.equals(event.getGroupId())) {
            group.setMuteType(event.getMuteType());
            readIntentExtras();
        }
    }

    /**
     * 当群接受到群设置的变更
     */
    public void onEventMainThread(GroupConfigEvent event) {
        LogUtils.log(TAG, "onEventMainThread EBUpdateGroupConfig");
        // The screenshot setting is applied even before group info has loaded. Enabled starts
        // listening, and disabled turns the feature off.
        int groupConfig = event.getGroupConfig();
        if (null != group) {
            group.setGroupConfig(groupConfig);
        }
        isScreenShotActive = Group.isScreenNotification(groupConfig);
        if (isScreenShotActive) {
            startScreenShotListen();
        } else {
            setScreenShotEnabled(isScreenShotActive);
        }
    }

    /**
     * 当新公告未读状态被更新时
     */
    public void onEventMainThread(LocalBulletinEvent event) {
        // Recomputes the bulletin icon from the event's creation time.
        if (!remoteCode.equals(event.getGroupId())) {
            LogUtils.log(TAG, "EBUpdateLocalBulletin:not this group!");
            return;
        }
        refreshLastCreate(event.getCreateTime());
    }

    /**
     * 当公告被删除
     */
    public void onEventMainThread(DeleteBulletinEvent event) {
        LogUtils.log(TAG, "onEventMainThread->EBDeleteBulletin!");
        // For this group, the bulletin bar is shown again with the flag set to true.
        if (!remoteCode.equals(event.getGroupId())) {
            LogUtils.log(TAG, "EBNewBulletin:not this group!");
            return;
        }
        initBottomInputFragment().showBulletin(group, true);
    }

    public void onEventMainThread(GroupCodeEvent event) {
        remoteCode.equals(event.getGroupId());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The settings and conference icons are set only for this class itself, not for
        // ConferenceChatActivity.
        if (!(this instanceof ConferenceChatActivity)) {
            setRightImageView(R.drawable.ic_group_setting);
            setRightLeftImageView(R.drawable.ic_conf);
        }
        requestChatRoomStatus();
    }

    @Override
    protected void initChatPage() {
        super.initChatPage();
        // The loading-history view is already bound by initViews when this runs, so its visibility
        // can be set from the current state.
        updateRoomStatusUi();
    }

    // 群聊中为空实现
    @Override
    protected void initExtraViews() {
    }

}
