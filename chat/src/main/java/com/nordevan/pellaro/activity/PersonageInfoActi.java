/*
 * Shows another user's profile and lets the viewer call, video call, message, favourite,
 * unfavourite, delete, request friendship, or edit their own notes about that user. Callers open
 * it through the start overloads, which all end in the seven-argument one that packs the extras.
 * onCreate reads the extras, builds the views and presenters, then asks CallPresenter for the
 * user. That callback stores the loaded User in the user field and runs three view passes: the
 * header, the friendship-dependent layout, and favourite/delete visibility. Friendship changes and
 * deletions go through FriendOperatePresenter, whose callbacks update the cached user, post
 * EventBus refresh events and may close the page.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.ActivityFinishEvent;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.event.PersonInfoRefreshEvent;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.presenter.ApplyFriendPresenter;
import com.nordevan.pellaro.presenter.CallPresenter;
import com.nordevan.pellaro.presenter.FriendOperatePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

/**
 * Description文件描述		：个人信息页面
 */
public class PersonageInfoActi extends BasePersonInfoActivity {

    /**
     * 用户Presenter
     */
    private CallPresenter userPresenter;
    /**
     * 好友操作presenter
     */
    private FriendOperatePresenter contactPresenter;
    /**
     * 向个人发起好友请求
     */
    private ApplyFriendPresenter applyFriendPresenter;
    /**
     * 用户信息详情
     */
    private User user;
    /**
     * 用户id、用户名、上级团队id
     */
    private String personCode, personName, parentTeamId;

    private int notFriendNotShowOperate = 0;
    //来源类型，1 时标题显示为联系人
    private int contactFromType = 0;

    /**
     * Read from the intent; when true, loadUserInfo shows the already-a-member notice as soon as
     * loading starts.
     */
    private boolean showAlreadyInTeamDialog = false;

    /**
     * Must run after readIntentExtras because the title depends on contactFromType: 1 gives the
     * contact title, any other value the personal-info title. Save starts disabled and the notes
     * area hidden until a loaded user turns out to be a friend.
     */
    private void initViews() {
        setMidText(contactFromType == 1 ? R.string.chat_bottom_contact : R.string.personage_info);
        setRightTvText(R.string.save);
        setConfirmEnabled(false);
        extraInfoLayout.setVisibility(View.GONE);
    }

    /**
     * 收藏图标
     */
    private void updateFavoriteIcon(int status) {
        // Status 1 picks the highlighted favourite icon, any other value the plain one. Bounds are
        // set from the minimum size because setCompoundDrawables draws with the drawable's own
        // bounds, which would otherwise be empty.
        Drawable favoritesDrawable;
        if (status == 1) {
            favoritesDrawable = getResources().getDrawable(R.drawable.butn_favorite_on);
        } else {
            favoritesDrawable = getResources().getDrawable(R.drawable.butn_favorite);
        }
        favoritesDrawable.setBounds(0, 0, favoritesDrawable.getMinimumWidth(), favoritesDrawable.getMinimumHeight());
        favoriteView.setCompoundDrawables(null, favoritesDrawable, null, null);
    }

    /**
     * 跳转用户信息页面
     *
     * @param personCode 用户id
     * @param personName 用户名
     */
    public static void start(Context context, String personCode, String personName) {
        // Uses contact type 1, so the title reads as the contact label instead of personal info;
        // no team id is passed.
        start(context, personCode, personName, null, 0, 1, false);
    }

    /**
     * Uses hide flag 0, contact type 0 and no already-a-member dialog.
     */
    public static void start(Context context, String personCode, String personName, String parentTeamId) {
        start(context, personCode, personName, parentTeamId, 0, false);
    }

    public static void start(Context context, String personCode, String personName, String parentTeamId,
                             int notFriendNotShowOperate) {
        start(context, personCode, personName, parentTeamId, notFriendNotShowOperate, 0, false);
    }

    public static void start(boolean showAlreadyInTeamDialog, Context context, String personCode, String personName,
                             String parentTeamId) {
        start(context, personCode, personName, parentTeamId, 0, showAlreadyInTeamDialog);
    }

    public static void start(Context context, String personCode, String personName, String parentTeamId,
                             boolean showAlreadyInTeamDialog) {
        start(context, personCode, personName, null);
    }

    public static void start(Context context, String personCode, String personName, String parentTeamId,
                             int notFriendNotShowOperate, boolean showAlreadyInTeamDialog) {
        start(context, personCode, personName, parentTeamId, notFriendNotShowOperate, 0, showAlreadyInTeamDialog);
    }

    /**
     * Every other overload ends here. The team id is stored only when non-empty, so
     * readIntentExtras sees null for both a null and an empty id, and onUserInfoLoaded then skips
     * the department refresh.
     */
    public static void start(Context context, String personCode, String personName, String parentTeamId,
                             int notFriendNotShowOperate, int contactFromType, boolean showAlreadyInTeamDialog) {
        Bundle extras = new Bundle();
        extras.putString("person_code", personCode);
        extras.putString("person_name", personName);
        if (!StringUtils.isEmpty(parentTeamId)) {
            extras.putString("parent_team_id", parentTeamId);
        }
        extras.putInt("not_friend_not_show_operate", notFriendNotShowOperate);
        extras.putInt("contact_from_type", contactFromType);
        extras.putBoolean("if_show_already_in_team_dialog", showAlreadyInTeamDialog);
        ActivityUtils.startActivityWithExtras(context, PersonageInfoActi.class, extras);
    }

    /**
     * Information-only notice; the OK handler does nothing else.
     */
    private void showAlreadyMemberDialog() {
        new CommonDialog(this).builder()
                .setTitle(getString(R.string.hint))
                .setMsg(getString(R.string.you_are_already_a_member_of_this_team))
                .setNegativeButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }

    /**
     * A null or empty code logs and returns without showing anything.
     */
    private void showCancelFavoriteDialog(String userCode) {
        LogUtils.debug(TAG, "showConfirmDeleteFavoriteDialog code->" + userCode);
        if (TextUtils.isEmpty(userCode)) {
            LogUtils.debug(TAG, "showConfirmDeleteFavoriteDialog code is null");
            return;
        }
        ActionSheetDialog dialog = new ActionSheetDialog(PersonageInfoActi.this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.are_you_sure_to_delete_this_friend));
        // The only item; choosing it shows progress and asks for friendship 0, with the result
        // arriving in onSetFriendshipSuccess or onSetFriendshipFailed. Dismissing the sheet
        // changes nothing.
        dialog.addItem(getString(R.string.yes), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                String processText = getResources().getString(R.string.cancel_favorite);
                showProgressDialog(processText);
                contactPresenter.setFriendship(userCode, 0);
            }
        });
        dialog.show();
    }

    private void showDeleteContactDialog(String userCode) {
        // Not cancelable, so the user must pick a button. Confirming shows progress and calls
        // deleteContact; success closes the page in onDeleteContactSuccess, and failure only shows
        // the error text.
        CommonDialog commonDialog = new CommonDialog(PersonageInfoActi.this)
                .builder()
                .setCancelable(false)
                .setTitle(getString(R.string.delete_contact_confirm_dialog_title))
                .setMsg(getString(R.string.delete_contact_confirm_dialog_content))
                .setPositiveButton(getString(R.string.delete_contact_confirm_dialog_confirm_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog(getString(R.string.in_processing));
                        contactPresenter.deleteContact(userCode);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        commonDialog.show();
    }

    private void loadUserInfo() {
        // Requires initPresenters to have run. The load is asynchronous, so the already-a-member
        // dialog, when requested, appears before the user data arrives.
        userPresenter.getUserInfo(personCode);
        if (showAlreadyInTeamDialog) {
            showAlreadyMemberDialog();
        }
    }

    /**
     * 展示头像和用户属性
     *
     * @param mUserInfo 用户信息
     */
    private void showHeadAndOtherInfo(User mUserInfo) {
        // A null user logs and leaves the header untouched. Otherwise the name, account info and
        // avatar are filled; the avatar type is looked up by user code and passed with the user
        // name to AvatarLoader.
        if (mUserInfo == null) {
            LogUtils.error(TAG, "showHeadAndOtherInfo:mUserInfo is null>error!");
            return;
        }
        String name = mUserInfo.getUsername();
        usernameView.setText(name);
        showAccountInfo(mUserInfo);
        int type = AvatarLoader.getAvatarType(PersonageInfoActi.this, mUserInfo.getCode());
        AvatarLoader.loadAvatar(PersonageInfoActi.this, avatar, AvatarUrlUtil.getAvatarUrl(mUserInfo.getAvatar()),
                mUserInfo.getUsername(), type);
    }

    /**
     * 改变用户显示状态（全局）
     *
     * @param mUserInfo 用户信息
     */
    private void updateFriendshipState(User mUserInfo) {
        // A null user logs and changes nothing.
        if (mUserInfo == null) {
            LogUtils.error(TAG, "showHeadAndOtherInfo:mUserInfo is null>error!");
            return;
        }
        // Viewing oneself hides the notes area and the save button, then keeps only the self
        // operations.
        if (SessionConfig.getUserCode(PersonageInfoActi.this).equals(mUserInfo.getCode())) { //如果本人
            extraInfoLayout.setVisibility(View.GONE);
            setRightLayoutVisible(View.GONE);
            showSelfOperations();
            return;
        }
        // Branches on friendship 1, 2 and 0; any other value leaves the layout as it was.
        if (mUserInfo.getFriendship() == 1) {
            updateFavoriteIcon(1);
            //已经是好友
            extraInfoLayout.setVisibility(View.VISIBLE);
            // The watchers are attached before the fields are filled, so the setText calls below
            // also reach them.
            aliasEdit.addTextChangedListener(textWatcher);
            contactEdit.addTextChangedListener(textWatcher);
            descriptionEdit.addTextChangedListener(textWatcher);
            aliasEdit.setText(mUserInfo.getMemoName());
            contactEdit.setText(mUserInfo.getContact());
            descriptionEdit.setText(mUserInfo.getDescription());
            // Save is disabled after the setText calls, so the programmatic fill leaves it
            // disabled whatever the watchers did. updateRobotControls then shows the bottom bar
            // and, for robots, strips editing.
            setConfirmEnabled(false);
            setRightLayoutVisible(View.VISIBLE);
            updateRobotControls(mUserInfo);
        } else if (mUserInfo.getFriendship() == 2) {
            // Friendship 2 hides the action bar and shows only the apply-friend button.
            setBottomBarVisible(false);
            applyFriendButton.setVisibility(View.VISIBLE);
            extraInfoLayout.setVisibility(View.GONE);
            setRightLayoutVisible(View.GONE);
        } else if (mUserInfo.getFriendship() == 0) {
            // Friendship 0 gives no notes area and a plain favourite icon, but shows the action
            // bar.
            extraInfoLayout.setVisibility(View.GONE);
            updateFavoriteIcon(0);
            Drawable drawable = getResources().getDrawable(R.drawable.butn_favorite);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favoriteView.setCompoundDrawables(null, drawable, null, null);
            setRightLayoutVisible(View.GONE);
            setBottomBarVisible(true);
        }
    }

    /**
     * 更新删除按钮
     *
     * @param userInfo 用户信息
     */
    private void updateDeleteButtons(User userInfo) {
        // Checks run in order, and later ones override earlier ones: viewable 1 shows favourite
        // and hides delete; viewable 0 hides favourite and shows delete for non-robots; then
        // friendship 2, self and robot each hide what they cover. Example: a non-robot with
        // viewable 0 and friendship 2 first gets delete shown, then hidden at the friendship
        // check. Viewable values other than 0 or 1 leave both views as they were.
        LogUtils.debug(TAG, "showOrHideDeleteContactBtn");
        if (userInfo == null) {
            LogUtils.debug(TAG, "showOrHideDeleteContactBtn userInfo is null>error!");
            return;
        }
        int viewable = userInfo.getViewable();
        if (viewable == 1) {
            favoriteView.setVisibility(View.VISIBLE);
            deleteContactView.setVisibility(View.GONE);
        } else if (viewable == 0) {
            //看不到时隐藏收藏
            favoriteView.setVisibility(View.GONE);
            //看不到时可以删除
            if (!User.isRobot(userInfo)) //机器人角色无删除按钮
                deleteContactView.setVisibility(View.VISIBLE);
        }
        boolean isFriendding = userInfo.getFriendship() == 2;
        if (isFriendding) {
            deleteContactView.setVisibility(View.GONE);
        }
        //如果是自己就隐藏删除按钮
        String code = userInfo.getCode();
        if (!TextUtils.isEmpty(code) && code.equals(SessionConfig.getUserCode(PersonageInfoActi.this))) {
            deleteContactView.setVisibility(View.GONE);
            favoriteView.setVisibility(View.GONE);
        }
        //如果是机器人隐藏收藏
        if (User.isRobot(userInfo) != false) {
            deleteContactView.setVisibility(View.GONE);
            favoriteView.setVisibility(View.GONE);
        }
    }

    /**
     * Missing keys keep the Bundle defaults: null for strings, 0 for ints, false for the flag.
     * With no extras at all, the fields keep their initial values and personCode stays null.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            personCode = bundle.getString("person_code");
            personName = bundle.getString("person_name");
            parentTeamId = bundle.getString("parent_team_id");
            notFriendNotShowOperate = bundle.getInt("not_friend_not_show_operate");
            contactFromType = bundle.getInt("contact_from_type");
            showAlreadyInTeamDialog = bundle.getBoolean("if_show_already_in_team_dialog");
        }
    }

    private void updateRobotControls(User user) {
        // Shows the bottom bar first, so non-robot friends get the full bar. For robots, each of
        // message, call and video is shown only when its permission flag is true, and all editing
        // is removed: favourite, alias and contact rows, the arrow, save, the description field
        // and the click on the basic info row.
        setBottomBarVisible(true);
        if (!User.isRobot(user)) {
            return;
        }
        if (user.isRobot_sendMsgAuth()) {
            sendMessageView.setVisibility(View.VISIBLE);
        } else {
            sendMessageView.setVisibility(View.GONE);
        }
        if (user.isRobot_callAuth()) {
            callView.setVisibility(View.VISIBLE);
        } else {
            callView.setVisibility(View.GONE);
        }
        if (user.isRobot_videochatAuth()) {
            videoCallView.setVisibility(View.VISIBLE);
        } else {
            videoCallView.setVisibility(View.GONE);
        }
        //机器人无收藏&别名信息，不可被点击更改个人信息
        favoriteView.setVisibility(View.GONE);
        aliasDividerView.setVisibility(View.GONE);
        aliasLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        setRightLayoutVisible(View.GONE);
        descriptionEdit.setEnabled(false);
        basicInfoLayout.setOnClickListener(null);
    }

    private void setBottomBarVisible(boolean isChatLayoutVisible) {
        // true hides the apply button and shows the action bar; false only hides the bar and
        // leaves the apply button as callers set it.
        if (isChatLayoutVisible) {
            applyFriendButton.setVisibility(View.GONE);
            friendOperateLayout.setVisibility(View.VISIBLE);
        } else {
            friendOperateLayout.setVisibility(View.GONE);
        }
    }

    private void showSelfOperations() {
        // On one's own page, call, video and favourite are hidden; send message is left as it was.
        setBottomBarVisible(true);
        callView.setVisibility(View.GONE);
        videoCallView.setVisibility(View.GONE);
        favoriteView.setVisibility(View.GONE);
    }

    private void onDeleteContact() {
        LogUtils.debug(TAG, "deleteContact");
        // Opens the delete confirmation for the loaded user's code.
        showDeleteContactDialog(user.getCode());
    }

    private void toggleFavorite() {
        String regType;
        if (user == null) {
            LogUtils.error(TAG, "setFavorite:mUserInfo is null>error!");
            return;
        }
        // Friendship 1 asks for confirmation before unfavouriting; any other value, including 2,
        // requests friendship 1 at once. The event is logged when the action starts, so an
        // unfavourite event is recorded even if the sheet is dismissed.
        if (user.getFriendship() == 1) {
            showCancelFavoriteDialog(user.getCode());
            regType = "cPerUnFav";
        } else {
            String set_favorite_process = getResources().getString(R.string.set_favorite);
            showProgressDialog(set_favorite_process);
            contactPresenter.setFriendship(user.getCode(), 1);
            regType = "cPerFav";
        }
        AnalyticsUtils.logEvent(regType);
    }

    private void saveUserInfo() {
        // Sends the three note fields as typed, empty strings included, for personCode.
        // onSaveSuccess disables save again, and onSaveFailed re-enables it for a retry.
        hideSoftInputFromWindow();
        showProgressDialog(R.string.save_info);
        String memoName = aliasEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        userPresenter.saveUserInfo(personCode, memoName, contact, description);
    }

    /**
     * 获取显示用户名
     *
     * @return 用户名
     */
    private String getDisplayName() {
        // Before the user loads, falls back to the name passed in the intent.
        return user != null ? user.getShowName() : personName;
    }

    /**
     * 获取好友关系
     */
    private int getFriendship() {
        // Reports 2 until the user loads, the same value that shows the apply-friend layout.
        return user != null ? user.getFriendship() : 2;
    }

    /**
     * 发起好友申请
     */
    private void applyFriend() {
        // Created on first use and then reused; success closes the page, and failure only hides
        // progress.
        if (applyFriendPresenter == null) {
            applyFriendPresenter = new ApplyFriendPresenter(new ApplyFriendPresenter.ApplyFriendListener() {
                @Override
                public void onApplySuccess() {
                    //向某人发起好友申请成功
                    dismissProgressDialog();
                    finish();
                }

                @Override
                public void onApplyFailed(String errorMsg) {
                    dismissProgressDialog();
                }
            });
        }
        showProgressDialog(R.string.send_ing);
        applyFriendPresenter.applyFriend(personCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only call, video call and send message reach the analytics log at the end; every other
        // branch returns early. startCall gets 0 for the call button and 1 for the video button.
        String regType = "";
        if (id == R.id.id_tv_person_call) {
            startCall(0, personCode, personName);
            regType = "cPerCall";
        } else if (id == R.id.id_tv_video_call) {
            startCall(1, personCode, personName);
            regType = "cPerVideo";
        } else if (id == R.id.id_tv_person_send_message) {
            startChat(personCode, getDisplayName());
            regType = "cPerMsg";
        } else if (id == R.id.id_tv_person_favorite) {
            toggleFavorite();
            return;
        } else if (id == R.id.rightLayout) {
            saveUserInfo();
            return;
        } else if (id == R.id.id_rl_user_basic_info) {
            // The basic info row is ignored until the user has loaded.
            if (user == null) return;
            PersonDetailActivity.start(this, personCode, getFriendship(), user);
            return;
        } else if (id == R.id.btn_apply_friend) {
            applyFriend();
            return;
        } else {
            // Ids not matched above just return, except tv_delete_contact, which opens the delete
            // dialog.
            if (id == R.id.tv_delete_contact) {
                onDeleteContact();
            }
            return;
        }
        AnalyticsUtils.logEvent(regType);
    }

    /**
     * 初始化P层
     */
    private void initPresenters() {
        CallPresenter.FriendRequestCallback callback = new CallPresenter.FriendRequestCallback() {
            @Override
            public void onUserInfoLoaded(User mUserInfo) {
                // Cached first because clicks, toggleFavorite and onSetFriendshipSuccess read this
                // field. The header, layout and button passes then run in that order, so the
                // delete/favourite pass overrides visibility set by the friendship pass.
                user = mUserInfo;
                //展示头像部分
                showHeadAndOtherInfo(mUserInfo);
                //改变用户显示状态（全局）
                updateFriendshipState(mUserInfo);
                //改变按钮显示状态
                updateDeleteButtons(mUserInfo);
                //通知刷新组织架构
                if (StringUtils.isEmpty(parentTeamId)) return;
                // Reached only when a parent team id came in the intent.
                EBRefreshDepartList refreshDepartListEvent = new EBRefreshDepartList(parentTeamId, true);
                EventBus.getDefault().post(refreshDepartListEvent);
            }

            @Override
            public void onUserInfoFailed() {
            }

            @Override
            public void onSaveSuccess() {
                /*
                 * 请求保存用户信息结果回调
                 */
                dismissProgressDialog();
                // 修改好友资料发生变化通知刷新ui
                EventBus.getDefault().post(new ContactListChangedEvent());
                // Save stays disabled until the notes change again.
                setConfirmEnabled(false);
                toast(R.string.save_success);
            }

            @Override
            public void onSaveFailed() {
                /*
                 * 请求保存用户信息结果回调
                 */
                dismissProgressDialog();
                // Re-enabled so the same edits can be resubmitted.
                setConfirmEnabled(true);
                toast(R.string.network_failed);
            }
        };
        userPresenter = new CallPresenter(callback);
        FriendOperatePresenter.FriendOperateListener contactListener =
                new FriendOperatePresenter.FriendOperateListener() {
                    @Override
                    public void onDeleteContactSuccess(String userCode, String toast) {
                        //删除通讯录成功
                        LogUtils.debug(TAG, "deleteContactSuccess");
                        dismissProgressDialog();
                        // Other screens receive the removed user's code before this page closes.
                        EventBus.getDefault().post(new PersonInfoRefreshEvent(userCode));
                        toast(toast);
                        finish();
                    }

                    @Override
                    public void onDeleteContactFailed(String errorMsg) {
                        //删除通讯录失败
                        LogUtils.debug(TAG, "deleteContactFailed");
                        dismissProgressDialog();
                        toast(errorMsg);
                    }

                    @Override
                    public void onSetFriendshipSuccess(String userCode, int friendshipStatus) {
                        //设置好友关系成功
                        toast(getResources().getString(R.string.save_success));
                        dismissProgressDialog();
                        // The cached user is updated first so the layout reflects the new status
                        // at once; a fresh load is then requested from userPresenter.
                        user.setFriendship(friendshipStatus);
                        updateFriendshipState(user);
                        if (!StringUtils.isEmpty(parentTeamId)) {
                            EBRefreshDepartList refreshDepartListEvent = new EBRefreshDepartList(parentTeamId, true);
                            EventBus.getDefault().post(refreshDepartListEvent);
                        }
                        userPresenter.refreshUserInfo(personCode);
                    }

                    @Override
                    public void onSetFriendshipFailed(String userCode, int errorCode) {
                        //设置好友关系失败
                        toast(getResources().getString(R.string.network_failed));
                        dismissProgressDialog();
                    }

                    @Override
                    public void onUserInTeamResult(String code, boolean isIn) {
                        LogUtils.debug(TAG, "isUserInTeam code->" + code + ",isIn->" + isIn);
                    }
                };
        contactPresenter = new FriendOperatePresenter(contactListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before the views, because the title needs contactFromType, and
        // presenters are built before loadUserInfo uses them.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        initPresenters();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter is null-checked; applyFriendPresenter exists only if apply was tapped.
        if (userPresenter != null) {
            userPresenter.destroy();
        }
        if (contactPresenter != null) {
            contactPresenter.destroy();
        }
        if (applyFriendPresenter != null) {
            applyFriendPresenter.destroy();
        }
    }

    public void onEventMainThread(ActivityFinishEvent event) {
        // Closes the page when an ActivityFinishEvent reaches it through EventBus.
        finish();
    }
}
