/*
 * Shows the details of one pending invite or request and lets the current user accept it. onCreate
 * reads an Invite and a source type from the intent extras, sets the accept button from the
 * invite's state, and asks a CallPresenter for the other party's profile. A tap on the accept
 * button dispatches by invitee type to the friend, company, join or group API. Each success path
 * ends in handleAcceptResult, which marks the invite accepted locally and in the database, then
 * routes by source type. Once a personal invite is accepted, the alias, contact and description
 * fields become editable, and the save action sends them through the presenter.
 */
package com.nordevan.pellaro.activity;

import retrofit2.Response;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.ApplyFriendRefreshEvent;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.event.apply.ApplyItemDeleteEvent;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.InviteDao;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.presenter.CallPresenter;
import com.nordevan.pellaro.presenter.CompanyPresenter;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.ypy.eventbus.EventBus;

import java.util.Map;

/**
 * [请求详情activity]
 */
public class NewRequestDetailActivity extends BasePersonInfoActivity {

    /**
     * fromType 来自哪里
     */
    private int fromType;
    /**
     * Deserialized from the "invite_info" extra; it stays null if the extras are missing, and then
     * initViews and initData return early.
     */
    private Invite invite;
    private CallPresenter presenter;
    /**
     * Set by onUserLoaded; saveInfo reads its code, so saving depends on the profile having loaded
     * first.
     */
    private User user;
    /**
     * 是否已经接受
     */
    private boolean accepted;

    /**
     * Code and display name of the loaded profile, passed to the call and chat buttons in onClick;
     * both are null until onUserLoaded runs.
     */
    String friendCode;
    String showName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the extras must be read before initViews inspects the invite, and the
        // presenter must exist before initData calls loadUser on it.
        readIntentExtras();
        initViews();
        // 设置接受按钮监听器
        setAcceptClickListener();
        initPresenter();
        initData();
    }

    private void initViews() {
        setMidText(R.string.personage_info);
        favoriteView.setVisibility(View.GONE);
        applyFriendButton.setText(R.string.accept);
        //隐藏备注，别名，联系方式,对方描述
        setViewsVisibility(View.GONE);
        friendOperateLayout.setVisibility(View.GONE);
        // 设置右上角保存的文本，并隐藏右上角
        setRightTvText(R.string.save);
        setConfirmEnabled(false);
        setRightLayoutVisible(View.GONE);
        if (invite == null) {
            LogUtils.error(TAG, "initView:mInviteInfo is null>error!");
            return;
        }
        //设置邀请语
        descriptionEdit.setText(invite.getInviteReason());
        descriptionEdit.setClickable(false);
        // The invite counts as handled when its state is 1 or when the session user's code equals
        // the invitee code, so the accept button is hidden in both cases.
        if (1 == invite.getState() || invite.getInviteeCode()
                .equals(SessionConfig.getUserCode(NewRequestDetailActivity.this))) {
            setAcceptButtonState(true);
        } else {
            setAcceptButtonState(false);
        }
    }

    private void setViewsVisibility(int visibility) {
        aliasLayout.setVisibility(visibility);
        aliasDividerView.setVisibility(visibility);
        contactLayout.setVisibility(visibility);
    }

    /**
     * Statuses 0 and 1 both count as success; any other status only shows the server message. On
     * success the invite's row is set to state 1 by request id, and the in-memory invite and the
     * accept button follow. The source type then decides navigation: 1 opens MainActivity on tab 1
     * and closes every other activity, 2 posts a refresh event for the apply list, and any other
     * value stays on this screen.
     */
    private void handleAcceptResult(int status, String msg, Invite invite) {
        if (status == 0 || status == 1) {
            toast(msg);
            //将表的状态更新为接受
            String inviteCode = invite.getInviteeCode();
            DatabaseManager.getDao(InviteDao.class).updateState(invite.getRequest_id(), 1);
            invite.setState(1);
            accepted = true;
            setAcceptButtonState(true);
            if (fromType == 1) {
                MainActivity.startMainTab(NewRequestDetailActivity.this, 1);
                mActiMgr.finishAllExcept(MainActivity.class);
            } else if (fromType == 2) {
                EventBus.getDefault().post(new ApplyFriendRefreshEvent());
            }
        } else {
            toast(msg);
        }
    }

    /**
     * 工具方法 start
     *
     * @param mContext 当前context
     * @param invite   邀请bean
     * @param fromType 来源页面类型
     */
    public static void start(Context mContext, Invite invite, int fromType) {
        // The keys must match those read in readIntentExtras, and the invite travels in the bundle
        // as a Serializable.
        Bundle bundle = new Bundle();
        bundle.putSerializable("invite_info", invite);
        bundle.putInt("invite_from_type", fromType);
        ActivityUtils.startActivity(mContext, NewRequestDetailActivity.class, bundle);
    }

    //同意添加好友
    private void acceptFriend(final Invite invite) {
        if (invite == null) {
            LogUtils.error(TAG, "doFriendPromise:applyFriend is null>error!");
            return;
        }
        // Accepts by request id; the server status goes to handleAcceptResult, while a
        // server-level failure is checked for the not-exist case.
        InviteApi.acceptFriendRequest(invite.getRequest_id(), new ApiCallback<BaseEntity<Map<String, String>>>(this, true, false) {
            @Override
            public void onNetworkSuccess(BaseEntity<Map<String, String>> o, Response<BaseEntity<Map<String, String>>> apiResponse) {
                handleResponse(o, apiResponse);
            }

            public void handleResponse(BaseEntity<Map<String, String>> o, Response<BaseEntity<Map<String, String>>> apiResponse) {
                int status = o.getStatus();
                String msg = o.getMsg();
                handleAcceptResult(status, msg, invite);
            }

            @Override
            public void onFail() {
                super.onFail();
            }

            @Override
            public void onServerFail(int status) {
                super.onServerFail(status);
                handleInviteNotExist(invite, status);
            }

        });
    }

    /**
     * Status 2 is treated as the invite no longer existing: this screen closes and
     * ApplyItemDeleteEvent carries the invite to its listeners. Every other status is ignored
     * here.
     */
    private void handleInviteNotExist(Invite invite, int status) {
        switch (status) {
            case 2:
                if (invite == null) {
                    LogUtils.info(TAG, "checkApplyItemNotExist applyItem->error");
                    return;
                }
                finish();
                    //通知消息列表删除record
                EventBus.getDefault().post(new ApplyItemDeleteEvent(invite));
                break;
            default:
                break;
        }
    }

    private void setAcceptClickListener() {
        applyFriendButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // 如果是接收了，直接退出
                if (1 == invite.getState()) {
                    LogUtils.info(TAG,
                            " mBtAccept.setOnClickListener:has accepted!");
                    return;
                }
                // Dispatch by invitee type. The branches are tested in this order, and a type
                // matching none of them does nothing. Types 1 and 2 are compared as plain numbers.
                if (invite.getInviteeType() == Invite.INVITEE_TYPE_PERSONAL) {
                    acceptFriend(invite);
                } else if (invite.getInviteeType()
                        == 1) {
                    acceptCompanyInvite(invite);
                } else if (invite.getInviteeType()
                        == 2) {
                    acceptRequest(invite);
                } else if (invite.getInviteeType() == Invite.INVITEE_TYPE_APPLY_JOIN_GROUP) {
                    joinGroup(invite);
                }
            }
        });

    }

    /**
     * 接受团队邀请
     *
     * @param invite 邀请
     */
    private void acceptCompanyInvite(final Invite invite) {
        if (invite == null) {
            LogUtils.error(TAG, "doFriendPromise:applyFriend is null>error!");
            return;
        }
        // Company invites are accepted by company id rather than by request id.
        InviteApi.acceptCompanyInvite(invite.getCompany_id(), new ApiCallback<BaseEntity<Map<String, String>>>(this, true, false) {
            @Override
            public void onNetworkSuccess(BaseEntity<Map<String, String>> o, Response<BaseEntity<Map<String, String>>> apiResponse) {
                handleResponse(o, apiResponse);
            }

            public void handleResponse(BaseEntity<Map<String, String>> o, Response<BaseEntity<Map<String, String>>> apiResponse) {
                int status = o.getStatus();
                String msg = o.getMsg();
                handleAcceptResult(status, msg, invite);
                // The company is refreshed after every network success, whatever the status.
                new CompanyPresenter(null).refreshCompany(invite.getCompany_id());
            }

            @Override
            public void onFail() {
                super.onFail();
            }

            @Override
            public void onServerFail(int status) {
                super.onServerFail(status);
                handleInviteNotExist(invite, status);
            }

        });
    }


    private void showHeadAndOtherInfo(User userInfo) {
        if (userInfo == null) {
            LogUtils.error(TAG, "showHeadAndOtherInfo:mUserInfo is null>error!");
            return;
        }
        usernameView.setText(userInfo.getUsername());
        showAccountInfo(userInfo);
        // 根据code获取头像占位图
        int holderId = AvatarLoader.getPlaceholderResId(this, userInfo.getCode());
        // The stored avatar value is expanded to a full URL before loading.
        AvatarLoader.loadAvatar(this,avatar, AvatarUrlUtil.getFullUrl(userInfo.getAvatar()),
                userInfo.getUsername(), holderId);
    }

    /**
     * 设置用户是否已经同意添加好友
     *
     * @param isAccept 是否已接受
     */
    private void setAcceptButtonState(boolean isAccept) {
        // The flag is recorded before the UI changes. True hides the button and tries to expose
        // the editable fields; false shows the button with its accept text and selector
        // background.
        accepted = isAccept;
        if (isAccept) {
            showEditableFields();
            //设置不可见
            applyFriendButton.setVisibility(View.GONE);
            applyFriendButton.setText(getResources().getString(R.string.has_accept));
            applyFriendButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
        } else {
            applyFriendButton.setVisibility(View.VISIBLE);
            applyFriendButton.setText(getResources().getString(R.string.accept));
            applyFriendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_selector));
        }
    }


    private void initData() {
        if (invite == null) {
            LogUtils.error(TAG, "initData:mInviteInfo is null>error!");
            return;
        }
        // The profile shown is always the other party: when the session user is the invitee, the
        // receiver's code is loaded instead.
        final String code;
        //根据code请求用户数据
        if (invite.getInviteeCode().equals(
                SessionConfig.getUserCode(NewRequestDetailActivity.this))) {
            //如果是自己的code，那么以接收者的code为准
            code = invite.getReceive_code();
        } else {
            code = invite.getInviteeCode();
        }
        //请求用户的详细信息
        presenter.loadUser(code);
    }

    /**
     * 接受请求
     *
     * @param invite 邀请
     */
    private void acceptRequest(final Invite invite) {
        // Join requests are accepted by request id, like friend requests.
        InviteApi.acceptJoinRequest(invite.getRequest_id(),
                new ApiCallback<BaseEntity<Map<String, String>>>(this, false, false) {
                    @Override
                    public void onNetworkSuccess(BaseEntity<Map<String, String>> o, Response<BaseEntity<Map<String,
                            String>>> response) {
                        handleResponse(o, response);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                    }

                    public void handleResponse(BaseEntity<Map<String, String>> o, Response<BaseEntity<Map<String,
                            String>>> response) {
                        // Unlike the other accept paths, this one calls the base success handler
                        // first, then handles the result and refreshes the company.
                        super
                                .onNetworkSuccess(o, response);
                        int status = o.getStatus();
                        String msg = o.getMsg();
                        handleAcceptResult(status, msg, invite);
                        new CompanyPresenter(null).refreshCompany(invite.getCompany_id());
                    }

                    @Override
                    public void onServerFail(int status) {
                        super.onServerFail(status);
                        handleInviteNotExist(invite, status);
                    }

                });
    }

    private void initPresenter() {
        CallPresenter.FriendRequestCallback callback = new CallPresenter.FriendRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUserLoaded(User user) {
                // Stores the profile for saveInfo and for the call and chat buttons.
                NewRequestDetailActivity.this.user = user;
                friendCode = user.getCode();
                showName = user.getShowName();
                showHeadAndOtherInfo(user);
                //设置对方添加好友时候的描述
                if (invite.getInviteeType()
                        == 0 && 1 == invite.getState()) {
                    // For an accepted type 0 invite, the field shows the profile's description in
                    // place of the invite reason.
                    descriptionEdit.setText(user.getDescription());
                }
            }

            @Override
            public void onSaveSuccess() {
                dismissProgressDialog();
                // Posts a contact change so listeners can reload contacts, and turns the save
                // action off.
                EventBus.getDefault().post(new ContactListChangedEvent());
                setConfirmEnabled(false);
                toast(R.string.save_success);
            }

            @Override
            public void onSaveFailed() {
                dismissProgressDialog();
                // Save stays enabled after a failure so the user can retry.
                setConfirmEnabled(true);
                toast(R.string.network_failed);
            }
        };
        presenter = new CallPresenter(callback);
    }

    /**
     * 接受建群邀请
     *
     * @param invite 邀请
     */
    private void joinGroup(final Invite invite) {
        LogUtils.info(TAG, "doJoinGroupPromise");
        // Group invites are accepted by request id through the group API. The progress dialog
        // shown here is dismissed on the success and network-failure paths.
        String inviteCode = invite.getRequest_id();
        showProgressDialog("");
        GroupApi.acceptGroupInvite(inviteCode,
                new ApiCallback<BaseEntity<String>>(this, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<String> o) {
                        super.onSuccess(o);
                        handleJoinResponse(o);
                    }

                    @Override
                    public void onServerFail(int code) {
                        super.onServerFail(code);
                        handleInviteNotExist(invite, code);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                    }

                    public void handleJoinResponse(BaseEntity<String> entity) {
                        dismissProgressDialog();
                        // State 1 is written to the database before the status is read;
                        // handleAcceptResult writes it again when the status is 0 or 1.
                        DatabaseManager.getDao(
                                InviteDao.class).updateState(invite.getRequest_id(),
                                1);
                        handleAcceptResult(entity.getStatus(), entity.getMsg(), invite);
                    }
                });
    }


    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras, invite stays null and fromType keeps its default of 0, so neither
        // navigation branch in handleAcceptResult runs.
        if (extras != null) {
            invite = (Invite) extras.getSerializable("invite_info");
            fromType = extras.getInt("invite_from_type");
        }
    }


    /**
     * 只有好友邀请且已接受时，才可以修改
     */
    private void showEditableFields() {
        // Reached through setAcceptButtonState(true), including from initViews. Only a personal
        // invite in the through state gets the edit layout, the save action and the text watchers.
        // Clearing the description replaces the invite reason that initViews put there.
        if (invite.getInviteeType() == Invite.INVITEE_TYPE_PERSONAL && invite.getState() == Invite.INVITE_STATE_THROUGH) {
            friendOperateLayout.setVisibility(View.VISIBLE);
            setViewsVisibility(View.VISIBLE);
            setRightLayoutVisible(View.VISIBLE);
            descriptionEdit.setClickable(true);
            descriptionEdit.setText("");
            // 添加文本监听器
            aliasEdit.addTextChangedListener(textWatcher);
            contactEdit.addTextChangedListener(textWatcher);
            descriptionEdit.addTextChangedListener(textWatcher);
        }
    }

    /**
     * 保存编辑的信息
     */
    private void saveInfo() {
        hideSoftInputFromWindow();
        showProgressDialog(R.string.save_info);
        // Sends the loaded user's code with the three edited texts. The result arrives in
        // onSaveSuccess or onSaveFailed, and both close the dialog shown here.
        presenter.saveRemarkInfo(user.getCode(), aliasEdit.getText().toString(),
                contactEdit.getText().toString(),
                descriptionEdit.getText().toString());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Call type 0 belongs to the person call button and type 1 to the video call button. Both
        // take the code and name from the loaded profile.
        switch (v.getId()) {
            case R.id.rightLayout:
                saveInfo();
                break;
            case R.id.id_tv_person_call:
                startCall(0, friendCode, showName);
                break;
            case R.id.id_tv_video_call:
                startCall(1, friendCode, showName);
                break;
            case R.id.id_tv_person_send_message:
                startChat(friendCode, showName);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in initPresenter.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
