/*
 * Shows a group's profile, built from launch extras (name, avatar URL, ids and invite details),
 * with a join button. onCreate reads the extras and builds the views, then creates the
 * GroupInviteUrlPresenter and fills in the name and avatar. Tapping join shows a progress dialog
 * and calls the presenter: the invite-code join when group_need_verify is true, the token join
 * otherwise. Every presenter join callback dismisses the dialog, and a successful join also opens
 * the group chat and finishes this screen.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.presenter.group.GroupInviteUrlPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 群组信息界面
 */

public class GroupProfileActivity extends BaseActivity {

    private AvatarImageView avatarView;
    private TextView nameView;
    private Button joinButton;

    private String groupName;
    private String headUrl;
    private String groupId;
    /**
     * These initial values remain only when readExtras returns early on a null bundle; otherwise
     * getString overwrites them, with null for an absent key.
     */
    private String inviteToken = "";
    private String inviteCode = "";
    private int groupType;
    private int groupCate;
    private int inviteFrom;
    /**
     * Set by the launcher through start; it decides which presenter join runs.
     */
    private boolean needVerify = false;

    private GroupInviteUrlPresenter presenter;

    /**
     * A null bundle is logged and leaves every field at its initial value. loadData still runs
     * afterwards, and setGroupName then logs and skips the null name.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.log(TAG, "getbundle bundle->error");
            return;
        }
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        headUrl = bundle.getString("group_head_url");
        inviteToken = bundle.getString("invite_token");
        groupType = bundle.getInt("group_type");
        groupCate = bundle.getInt("group_cate");
        inviteFrom = bundle.getInt("invite_from");
        inviteCode = bundle.getString("invite_code");
        needVerify = bundle.getBoolean("group_need_verify");
    }

    /**
     * Writes each argument under the key that readExtras reads back, so grpupType is stored as
     * group_type, and opens the screen through ActivityUtils.startActivityWithExtras.
     */
    public static void start(Context context, String groupId, String groupName, String groupHead,
                             int grpupType, int groupCate, int inviteFrom, String inviteToken, String
                                     inviteCode, boolean needVerify) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        bundle.putString("group_name", groupName);
        bundle.putInt("group_type", grpupType);
        bundle.putString("group_head_url", groupHead);
        bundle.putString("invite_token", inviteToken);
        bundle.putInt("group_cate", groupCate);
        bundle.putInt("invite_from", inviteFrom);
        bundle.putString("invite_code", inviteCode);
        bundle.putBoolean("group_need_verify", needVerify);
        ActivityUtils.startActivityWithExtras(context, GroupProfileActivity.class, bundle);
    }

    private void setGroupName(String groupName) {
        // An empty or null name is logged and leaves the view unchanged. loadData passes the field
        // itself, so the checked argument and the displayed field hold the same value.
        if (StringUtils.isEmpty(groupName)) {
            LogUtils.log(TAG, "setGroupName groupName->error");
            return;
        }
        nameView.setText(this.groupName);
    }

    private void initViews() {
        setMidText(R.string.group_profile);
        setContentView(R.layout.page_group_profile);
        avatarView = (AvatarImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_group_name);
        joinButton = (Button) findViewById(R.id.id_bt_general_group_join);
        joinButton.setOnClickListener(this);
    }

    private void loadHeadImage(String headUrl) {
        // Passes the default group-logo drawable to AvatarLoader.loadImage together with the URL,
        // which is null when the extra was absent.
        AvatarLoader.loadImage(avatarView, headUrl, R.drawable.ic_default_set_group_logo);
    }

    private void loadData() {
        // The presenter is created before the name and avatar are filled, so it exists by the time
        // the join button, already wired in initViews, can be tapped.
        initPresenter();
        setGroupName(groupName);
        loadHeadImage(headUrl);
    }

    private void initPresenter() {
        // Created once. A successful request closes the screen without opening the chat; only a
        // successful join opens GroupChatActivity, with the group type, id and name from the
        // extras and a null last argument.
        if (presenter == null) {
            GroupInviteUrlPresenter.InviteUrlCallback callback = new GroupInviteUrlPresenter
                    .InviteUrlCallback() {
                @Override
                public void onGetInviteUrlFailed(String errmsg) {
                }

                @Override
                public void onGetInviteUrlSuccess(String token) {
                }

                @Override
                public void onRefreshInviteUrlSuccess() {

                }

                @Override
                public void onRefreshInviteUrlFailed() {

                }

                @Override
                public void onRequestToJoinGroupSuccess() {
                    LogUtils.log(TAG, "requestToJoinGroupSuccess");
                    dismissProgressDialog();
                    finish();
                }

                @Override
                public void onRequestToJoinGroupFailed() {
                    LogUtils.log(TAG, "requestToJoinGroupFailed");
                    dismissProgressDialog();
                }

                @Override
                public void onJoinGroupSuccess() {
                    dismissProgressDialog();
                    // The chat is started before finish, so it launches from an activity that is
                    // still running.
                    GroupChatActivity.start(GroupProfileActivity.this, groupType, groupId, groupName, null);
                    finish();
                }

                @Override
                public void onJoinGroupFailed() {
                    dismissProgressDialog();
                }
            };
            presenter = new GroupInviteUrlPresenter(callback);
        }
    }

    private void joinGroup() {
        LogUtils.log(TAG, "joinGroup");
        showProgressDialog("");
        // With needVerify true the join uses the group id, the invite code and inviteFrom as the
        // third argument; with false it uses the invite token and the group id.
        if (needVerify) {
            presenter.joinWithInviteCode(groupId, inviteCode, inviteFrom);
        } else {
            presenter.joinGroup(inviteToken, groupId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_bt_general_group_join:
                joinGroup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readExtras and initViews both run before loadData, which reads the fields and writes to
        // the views.
        readExtras();
        initViews();
        loadData();
    }
}
