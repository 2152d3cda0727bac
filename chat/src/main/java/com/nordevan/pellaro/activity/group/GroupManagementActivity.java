/*
 * Shows a group's management settings (category, all-member mute, screenshot notification,
 * new-member verification) and sends each change the user toggles to the server through GroupApi.
 * onCreate reads the Group and its remote code from the intent and copies its admin level,
 * category and config bitmask into fields. It then binds the views, and refreshViews sets each
 * switch's state and which controls the current role may use. Each switch listener computes the
 * new value, shows a progress dialog and makes a request; the callbacks dismiss the dialog and
 * either commit the new state or flip the switch back. Category changes are edited on another
 * screen and arrive here as a GroupCateEvent matched on the remote code.
 */
package com.nordevan.pellaro.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.GroupCateEvent;
import com.nordevan.pellaro.event.GroupConfigEvent;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.BitUtil;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.view.SwitchView;
import com.ypy.eventbus.EventBus;

/**
 * 群管理界面.
 */
public class GroupManagementActivity extends BaseActivity {
    /**
     * Server-side group id sent with every API call and compared against incoming GroupCateEvent
     * ids; it stays null when the intent had no extras.
     */
    private String remoteCode;
    private RelativeLayout groupTypeLayout;
    private TextView groupTypeValue;
    private RelativeLayout screenshotNotificationLayout;
    private SwitchView screenshotNotificationSwitch;
    private TextView screenshotNotificationDescription;
    private SwitchView muteSwitch;
    private RelativeLayout muteLayout;
    private TextView muteDescription;
    private ImageView groupTypeArrow;
    private Group group;
    private TextView privateGroupDescription;
    private TextView publicGroupDescription;
    private SwitchView newMemberVerifySwitch;
    /**
     * These three are copied from the Group at start and stay 0 if no group was passed.
     * groupConfig is a bitmask: bit 0 drives the screenshot switch and bit 1 the verification
     * switch, and it is only replaced after the server accepts a change.
     */
    private int adminLevel;
    private int groupCate;
    private int groupConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: refreshViews reads both the fields loaded here and the views bound in
        // initViews.
        loadGroupFromIntent();
        initViews();
        refreshViews();
    }

    private void loadGroupFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.log(TAG, "getIntentExtra bundle is null>error!");
            return;
        }
        // If the bundle has no group, adminLevel, groupCate and groupConfig keep their default 0,
        // so the role checks compare 0 against Group.MEMBER and Group.SUPER_ADMIN.
        group = (Group) bundle.getSerializable("group");
        remoteCode = bundle.getString("remote_code");
        if (group != null) {
            adminLevel = group.getAdminLevel();
            groupCate = group.getGroupCate();
            groupConfig = group.getGroupConfig();
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setMidText(R.string.group_management);
        setContentView(R.layout.activity_group_management);
        groupTypeLayout = findViewById(R.id.rl_group_type);
        groupTypeValue = findViewById(R.id.tv_group_type_value);
        screenshotNotificationLayout = findViewById(R.id.rl_screenshot_notification);
        screenshotNotificationDescription = findViewById(R.id.screenshot_notification_description);
        screenshotNotificationSwitch = findViewById(R.id.switch_group_screenshot_notification);
        groupTypeArrow = findViewById(R.id.id_iv_group_type_arrow);
        //禁言
        muteSwitch = findViewById(R.id.switch_group_mute);
        muteLayout = findViewById(R.id.rl_group_mute);
        muteDescription = findViewById(R.id.group_mute_description);
        publicGroupDescription = findViewById(R.id.id_tv_public_group_description);
        privateGroupDescription = findViewById(R.id.id_tv_private_group_description);
        newMemberVerifySwitch = findViewById(R.id.switch_new_member_need_verify);
        // Clicks reach onClick below. setGroupTypeEnabled disables this layout when the category
        // may not be changed, and a disabled view does not fire its click listener.
        groupTypeLayout.setOnClickListener(this);
        // Each listener fires on a user toggle and starts a server request; the callbacks later
        // call setOpened to confirm or undo the visual state.
        screenshotNotificationSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                switchScreenshotNotification(false);
            }

            @Override
            public void toggleToOn(View view) {
                switchScreenshotNotification(true);
            }
        });
        muteSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                switchMute(false);
            }

            @Override
            public void toggleToOn(View view) {
                switchMute(true);
            }
        });

        newMemberVerifySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                switchAddGroupNeedVerify(false);
            }

            @Override
            public void toggleToOn(View view) {
                switchAddGroupNeedVerify(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_group_type:
                onGroupTypeClick();
                break;
            default:
                break;
        }
    }


    /**
     * 点击群类型
     */
    private void onGroupTypeClick() {
        LogUtils.log(TAG, "clickGroupTypeLayout");
        // Only the owner (Group.SUPER_ADMIN) can open the category screen; other roles only see
        // the current value.
        if (!isAdminLevelOwner()) {
            LogUtils.log(TAG, "clickGroupTypeLayout no Permission->return");
            return;
        }
        int groupCate = 0;
        // The tag holds the category last written by refreshGroupType; if it is missing or not an
        // Integer, the screen opens with 0.
        if (groupTypeValue.getTag() != null && groupTypeValue.getTag() instanceof Integer) {
            groupCate = (int) groupTypeValue.getTag();
        }
        GroupCateSettingActivity.start(this, remoteCode, 1, groupCate);
    }

    /**
     * 设置新成员加入圈子是否需要验证
     */
    private void switchAddGroupNeedVerify(boolean open) {
        // Works on a copy so groupConfig stays unchanged until onSuccess. Turning the switch on
        // clears bit 1 and turning it off sets it, the reverse of the screenshot bit. This matches
        // refreshOpenStates, where the switch shows on when Group.isAddMemberNeedVerify is false.
        int config = groupConfig;
        if (open) {
            config = BitUtil.clearBit(config, 1);
        } else {
            config = BitUtil.setBit(config, 1);
        }
        LogUtils.log(TAG, "switchAddGroupNeedVerify mGroupConfig = " + config);
        setNewMemberVerify(config, open);
    }


    /**
     * updateViewEnable runs last so the server's action flags can override the arrow visibility
     * that refreshGroupType chose from the role.
     */
    private void refreshViews() {
        refreshGroupType();
        refreshSwitches();
        refreshMute();
        updateViewEnable();
    }

    /**
     * 根据权限启用或禁用一些控件
     */
    private void updateViewEnable() {
        // With no group or no action flags it returns early, leaving in place the role-based
        // states set by the earlier refresh steps.
        if (group == null) {
            LogUtils.log(TAG, "setViewEnable mGroupInfo is null>error!");
            return;
        }
        Group.GroupActionAuth groupActionAuth = group.getGroupActionAuth();
        if (groupActionAuth == null) {
            LogUtils.log(TAG, "setViewEnable groupActionAuth is null>error!");
            return;
        }
        // 不允许改圈子分类
        setGroupTypeEnabled(!groupActionAuth.isDisableCategory());
        // 不允许改入群验证
        setNewMemberVerifyVisible(!groupActionAuth.isDisablMemberApproval());
    }

    /**
     * 群类型的启用或禁用
     */
    private void setGroupTypeEnabled(boolean enable) {
        if (groupTypeArrow != null) {
            groupTypeArrow.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
        if (groupTypeLayout != null) {
            groupTypeLayout.setEnabled(enable);
        }
    }

    /**
     * 设置入群验证是否可见
     */
    private void setNewMemberVerifyVisible(boolean visible) {
        if (newMemberVerifySwitch != null) {
            // INVISIBLE rather than GONE keeps the switch's space in the layout, so the row does
            // not shift.
            newMemberVerifySwitch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 刷新群类型文字
     */
    private void refreshGroupType() {
        groupTypeLayout.setVisibility(View.VISIBLE);
        // The tag is set before the text so onGroupTypeClick can read the category back. Values
        // other than 0 or 1 still update the tag but leave the previous text shown.
        groupTypeValue.setTag(groupCate);
        if (0 == groupCate) {
            groupTypeValue.setText(R.string.group_cate_private);
        } else if (1 == groupCate) {
            groupTypeValue.setText(R.string.group_cate_public);
        }
        groupTypeArrow.setVisibility(isAdminLevelOwner() ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshMute() {
        // 全员禁言
        muteSwitch.setOpened(isMuted());
        // Plain members (Group.MEMBER) see the mute state but cannot change it; any other admin
        // level may.
        if (isAdminLevelNone()) {
            // 普通群员：
            // 圈子禁言功能：不能操作
            muteSwitch.setEnable(false);
        } else {
            // 群组员：
            // 圈子禁言功能：能操作
            muteSwitch.setEnable(true);
        }
        muteLayout.setVisibility(View.VISIBLE);
        muteDescription.setVisibility(View.VISIBLE);
    }

    private boolean isMuted() {
        if (group == null) {
            return false;
        }
        // A missing group reads as not muted.
        return group.getMuteType() == Group.MUTE_TYPE_YES;
    }


    private boolean isAdminLevelNone() {
        return adminLevel == Group.MEMBER;
    }

    private boolean isAdminLevelOwner() {
        return adminLevel == Group.SUPER_ADMIN;
    }

    private void refreshSwitches() {
        refreshOpenStates();
        updateSwitchesEnable();
    }


    private void switchMute(boolean open) {
        setMuteAll(open);
    }

    /**
     * 全员禁言
     */
    private void setMuteAll(final boolean open) {
        showProgressDialog("");
        // The request sends only the on/off flag, not a config bitmask, and no field is updated on
        // success; the switch itself holds the new state.
        GroupApi.setGroupMute(remoteCode, open, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                GroupManagementActivity.this.dismissProgressDialog();
                muteSwitch.setOpened(open);
                AnalyticsUtils.trackEvent("cGrfMuteAll", EventParams.of(open ? 1 : 0));
            }

            @Override
            public void onFail() {
                super.onFail();
                GroupManagementActivity.this.dismissProgressDialog();
                // On failure the switch is forced back to the opposite of the requested state,
                // undoing the user's toggle.
                muteSwitch.setOpened(!open);
            }
        });

    }

    private void refreshOpenStates() {
        screenshotNotificationSwitch.setOpened(Group.isScreenNotification(groupConfig));
        // Inverted: the switch shows on when Group.isAddMemberNeedVerify reports false for the
        // current config.
        newMemberVerifySwitch.setOpened(!Group.isAddMemberNeedVerify(groupConfig));
    }

    private void updateSwitchesEnable() {
        // Only the owner can edit verification, while any level other than Group.MEMBER can edit
        // screenshot notification, as with mute. An admin who is not the owner can therefore
        // toggle screenshots but not verification.
        if (isAdminLevelOwner()) {
            // 群主
            // 新成员加群验证：可操作
            newMemberVerifySwitch.setEnable(true);
        } else {
            // 其他
            // 新成员加群验证：禁用
            newMemberVerifySwitch.setEnable(false);
        }
        if (isAdminLevelNone()) {
            // 普通群员：
            // 截图通知：不能操作
            screenshotNotificationSwitch.setEnable(false);
        } else {
            // 群组员：
            // 截图通知：能操作
            screenshotNotificationSwitch.setEnable(true);
        }
        screenshotNotificationLayout.setVisibility(View.VISIBLE);
        screenshotNotificationDescription.setVisibility(View.VISIBLE);
    }

    /***设置截图通知
     * @param config   新的群配置
     * @param open     是否打开
     */
    private void setScreenshotNotification(final int config, final boolean open) {
        showProgressDialog(-1);
        // The fourth argument is 1 for screenshot changes here and 2 for verification changes in
        // setNewMemberVerify.
        GroupApi.updateGroupConfig(remoteCode, SessionConfig.getUserId(this), config, 1, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                GroupManagementActivity.this.dismissProgressDialog();
                // Posting the new bitmask lets other EventBus subscribers refresh their copy.
                // groupConfig is updated last so later toggles build on the accepted value.
                EventBus.getDefault().post(new GroupConfigEvent(config));
                AnalyticsUtils.trackEvent("cGrfScreen", EventParams.of(open ? 1 : 0));
                screenshotNotificationSwitch.setOpened(open);
                GroupManagementActivity.this.groupConfig = config;
            }

            @Override
            public void onFail() {
                super.onFail();
                GroupManagementActivity.this.dismissProgressDialog();
                // A failed request leaves groupConfig unchanged, so the next toggle starts from
                // the last accepted config.
                screenshotNotificationSwitch.setOpened(!open);
            }
        });
    }


    /***设置入群验证
     * @param open      open：true/open：false
     */
    private void setNewMemberVerify(final int config, final boolean open) {
        showProgressDialog(-1);
        GroupApi.updateGroupConfig(remoteCode, SessionConfig.getUserId(this), config, 2, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                GroupManagementActivity.this.dismissProgressDialog();
                EventBus.getDefault().post(new GroupConfigEvent(config));
                AnalyticsUtils.trackEvent("cGrfScreen", EventParams.of(open ? 1 : 0));
                newMemberVerifySwitch.setOpened(open);
                GroupManagementActivity.this.groupConfig = config;
            }

            @Override
            public void onFail() {
                super.onFail();
                GroupManagementActivity.this.dismissProgressDialog();
                newMemberVerifySwitch.setOpened(!open);
            }
        });
    }


    /**
     * 截图通知点击事件
     */
    private void switchScreenshotNotification(boolean open) {
        // Example: with groupConfig 2 (bit 1 set, bit 0 clear), turning screenshots on asks
        // BitUtil.setBit for bit 0. That gives 3 when it sets the lowest bit, and turning it off
        // again clears bit 0 to give back 2, leaving bit 1 untouched.
        int config = groupConfig;
        if (open) {
            config = BitUtil.setBit(config, 0);
        } else {
            config = BitUtil.clearBit(config, 0);
        }
        LogUtils.log(TAG, "switchUserScreenshotNotification mGroupConfig = " + config);
        setScreenshotNotification(config, open);
    }


    /**
     * An EventBus subscriber named by the library's onEventMainThread convention, so it runs on
     * the main thread and may touch views. It ignores events for other groups, and every event
     * while remoteCode is empty.
     */
    public void onEventMainThread(GroupCateEvent event) {
        String groupId = event.getGroupId();
        int groupCate = event.getGroupCate();
        LogUtils.log(TAG, "onEventMainThread EBGroupCate groupId=" + groupId + ",groupCate=" + groupCate);
        if (!TextUtils.isEmpty(remoteCode) && remoteCode.equals(groupId)) {
            // Updates only the field, not the Group object, then redraws the category text and
            // tag.
            this.groupCate = groupCate;
            refreshGroupType();
        }
    }

    /**
     * The bundle keys must match those read in loadGroupFromIntent, or the new activity starts
     * with no group and no remote code.
     */
    public static void start(Context context, String remoteCode, Group group) {
        Bundle bundle = new Bundle();
        bundle.putString("remote_code", remoteCode);
        bundle.putSerializable("group", group);
        ActivityUtils.startActivity(context, GroupManagementActivity.class, bundle);
    }

}
