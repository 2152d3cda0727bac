/*
 * Shows a full-screen, transparent dialog for a group invite passed in as a serialized Invite,
 * with the group's avatar, its name and one action button. The button's label and behaviour depend
 * on whether the user is already a member. onCreate runs readExtras, initViews, bindListeners and
 * bindData in that order; the click listeners read the isInGroup flag and the invite only when
 * tapped, so attaching them before bindData works. A non-member tap joins through a
 * GroupInviteUrlPresenter, whose join-success callback closes the dialog and opens the chat after
 * a delay; a member tap closes the dialog and opens the chat directly.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.presenter.group.GroupInviteUrlPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;

/**
 * Its input is three extras, invite_from, invite_token and invite, which start writes under the
 * same keys that readExtras reads.
 */
public class GroupInviteDialogActivity extends BaseActivity {

    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView joinView;
    private ImageView closeView;

    /**
     * Supplies every displayed value and every join parameter; bindData dereferences it with no
     * null check, so a launch needs a real Invite extra.
     */
    private Invite invite;

    private GroupInviteUrlPresenter presenter;
    private int inviteFrom;
    /**
     * Set by bindData from isNotInGroup, so it is true when the invite's user_in_group is not 1; a
     * button tap then starts a join, and false opens the chat instead.
     */
    private boolean isInGroup;
    /**
     * Used by joinGroup only when the group's config says that adding members needs verification.
     */
    private String inviteToken;

    /**
     * A missing extras bundle, or an invite extra of another type, leaves invite null and the
     * other fields at 0 and null.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            inviteFrom = extras.getInt("invite_from");
            inviteToken = extras.getString("invite_token");

            Serializable invitable = extras.getSerializable("invite");
            // The instanceof test keeps a Serializable of another class out of the cast instead of
            // throwing ClassCastException.
            if (invitable != null && invitable instanceof Invite) {
                invite = (Invite) invitable;
            }
        }
    }

    /**
     * Packs the arguments under the keys readExtras reads and opens this class through
     * ActivityUtils.startDialogActivity.
     */
    public static void start(Context context, int from, String token, Invite invite) {
        Bundle bundle = new Bundle();
        bundle.putInt("invite_from", from);
        bundle.putString("invite_token", token);
        bundle.putSerializable("invite", invite);
        ActivityUtils.startDialogActivity(context, GroupInviteDialogActivity.class, bundle);
    }

    private void initViews() {
        setContentView(R.layout.page_group_invite_dialog);
        // The window is stretched to match its parent in both directions and the content
        // background is made transparent, so only the layout's own views show over the previous
        // screen.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setTitleBarVisiable(View.GONE);
        setContentLayoutBg(R.color.transparent);

        avatarView = findViewById(R.id.iv_head);
        nameView = findViewById(R.id.tv_name);
        joinView = findViewById(R.id.tv_join);
        closeView = findViewById(R.id.iv_close);
    }

    private void bindData() {
        initPresenter();
        // The default avatar resource is picked from the group id and passed, with the group name,
        // to loadAvatar next to the URL that AvatarUrlUtil builds from group_avatar.
        int defaultAvatarResId = AvatarLoader.getDefaultAvatarResId(this, invite.getGroup_id());
        AvatarLoader.loadAvatar(this, avatarView, AvatarUrlUtil.getAvatarUrl(invite.getGroup_avatar()), invite
                .getGroup_name(), defaultAvatarResId);
        nameView.setText(invite.getGroup_name());
        String joinView_content = null;
        // Membership (user_in_group == 1) takes precedence; otherwise groupCate 1 gives the
        // direct-join label and 0 the send-request label. Any other groupCate leaves the text
        // null, so the button shows no label.
        if (invite.getUser_in_group() == 1) {
            joinView_content = getString(R.string.enter_group_chat);
        } else if (invite.getGroupCate() == 1) {
            joinView_content = getString(R.string.join_group_chat);
        } else if (invite.getGroupCate() == 0) {
            joinView_content = getString(R.string.send_request);
        }
        joinView.setText(joinView_content);
        isInGroup = isNotInGroup();
    }

    private void bindListeners() {
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInGroup) {
                    joinGroup();
                } else {
                    closeActivity();
                    // The chat starts 1000 ms after finish(), from this finished activity, with
                    // the invite's own group type. The pending runnable holds the activity until it
                    // runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GroupChatActivity.start(GroupInviteDialogActivity.this, invite.getGroup_type(), invite.getGroup_id
                                    (), invite.getGroup_name(), null);
                        }
                    }, 1000);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    /**
     * Returns true unless user_in_group is exactly 1, so 0 or any other value counts as not a
     * member.
     */
    private boolean isNotInGroup() {
        return invite.getUser_in_group() != 1;
    }

    private void joinGroup() {
        LogUtils.log("GroupInviteDialogActivity", "joinGroup");
        // The progress dialog is dismissed only in onJoinGroupSuccess and onJoinGroupFailed; the
        // request-to-join callbacks leave it alone.
        showProgressDialog("");
        // Group.isAddMemberNeedVerify reads the invite's group_config. When it returns true the
        // join uses the invite token; otherwise it uses the group id, the invitee code and the
        // invitee type.
        boolean needVerify = Group.isAddMemberNeedVerify(invite.getGroup_config());
        if (needVerify) {
            presenter.joinWithToken(inviteToken);
        } else {
            presenter.joinWithInviteCode(invite.getGroup_id(), invite.getInviteeCode(), invite.getInviteeType());
        }
    }

    /**
     * Builds the presenter once, and later calls keep that instance. Of the callbacks, only the
     * join ones act; the four invite-URL callbacks are empty.
     */
    private void initPresenter() {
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

                // A successful request only closes the dialog; unlike a successful join, it does
                // not open the chat.
                @Override
                public void onRequestToJoinGroupSuccess() {
                    LogUtils.log("GroupInviteDialogActivity", "requestToJoinGroupSuccess");
                    closeActivity();
                }

                @Override
                public void onRequestToJoinGroupFailed() {
                    LogUtils.log("GroupInviteDialogActivity", "requestToJoinGroupFailed");
                }

                @Override
                public void onJoinGroupSuccess() {
                    // The progress dialog is dismissed before finish so that it does not outlive
                    // the activity's window.
                    dismissProgressDialog();
                    closeActivity();
                    // As in the member path, the chat opens with the invite's own group type,
                    // again 1000 ms after this dialog finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GroupChatActivity.start(GroupInviteDialogActivity.this, invite.getGroup_type(), invite.getGroup_id(), invite.getGroup_name(), null);
                        }
                    }, 1000);
                }

                @Override
                public void onJoinGroupFailed() {
                    dismissProgressDialog();
                }
            };
            presenter = new GroupInviteUrlPresenter(callback);
        }
    }

    /**
     * Passing 0 for both animations right after finish removes the exit transition, so the dialog
     * vanishes at once.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        initViews();
        bindListeners();
        // bindData runs last because it writes to the views found in initViews and reads the
        // invite set by readExtras.
        bindData();
    }
}
