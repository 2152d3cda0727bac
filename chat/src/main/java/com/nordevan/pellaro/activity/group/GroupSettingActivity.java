/*
 * Shows and edits the settings of one group chat, whose id comes from the "remote_code" intent
 * extra. onCreate first renders the copy stored in the local database and then asks the server for
 * a fresh one. Each load stores the result in groupInfo, rebuilds the permission flags from the
 * group's operate auth, and calls showGroupInfo to redraw the name, avatar, mute switch, member
 * count, leave or dismiss label and permission-driven rows. Renaming, muting, avatar upload,
 * quitting and dismissing go through GroupApi callbacks, which update groupInfo and the views.
 * EventBus events posted elsewhere make the screen reload, refresh its member list or close.
 * GroupMemberPresenter fills groupUserRelates, which is used to pre-select current members when
 * adding people.
 */
package com.nordevan.pellaro.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ComplainActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.ShowHeadImageActivity;
import com.nordevan.pellaro.activity.helper.GroupPinSettingHelper;
import com.nordevan.pellaro.activity.chat.BaseChatSettingActivity;
import com.nordevan.pellaro.activity.cloud.GroupCloudDriveActivity;
import com.nordevan.pellaro.activity.noti.NotificationListActivity;
import com.nordevan.pellaro.activity.qrcode.ShowGroupQrCodeActivity;
import com.nordevan.pellaro.activity.setting.SetChatBackGroundActivity;
import com.nordevan.pellaro.config.FeatureConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.DaoManager;
import com.nordevan.pellaro.database.biz.group.GroupBiz;
import com.nordevan.pellaro.database.dao.group.GroupDao;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.event.AdminLevelEvent;
import com.nordevan.pellaro.event.GroupCateEvent;
import com.nordevan.pellaro.event.GroupChangeEvent;
import com.nordevan.pellaro.event.GroupConfigEvent;
import com.nordevan.pellaro.event.GroupIdEvent;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.group.FinishGroupSettingEvent;
import com.nordevan.pellaro.event.background.ChatBackGroundChangedEvent;
import com.nordevan.pellaro.invite.ContactInviter;
import com.nordevan.pellaro.manager.AvatarCacheManager;
import com.nordevan.pellaro.presenter.GroupMemberPresenter;
import com.nordevan.pellaro.presenter.conversation.ConversationManager;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Conference;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.nordevan.pellaro.view.decoration.GridSpacingDecoration;
import com.nordevan.pellaro.view.adapter.GroupMemberHeadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

/**
 * 群设置
 */
public class GroupSettingActivity extends BaseChatSettingActivity implements GroupMemberHeadAdapter.OnHeadClickListener {

    /**
     * Current snapshot of the group. It is null until a local or server load returns a group, and
     * most handlers return early while it is null. The server copy replaces it wholesale, while
     * name, message mode and config edits patch it in place.
     */
    private Group groupInfo;
    /**
     * Built in showGroupHolder right after setContentView, because its field initializers look
     * views up in that layout.
     */
    private GroupSettingHolder viewHolder;
    private GroupMemberHeadAdapter memberAdapter;
    /**
     * Member list delivered by the presenter callback. It stays null until the first load arrives,
     * and until then the add-member action only logs and returns.
     */
    private List<GroupUserRelate> groupUserRelates;
    private GroupMemberPresenter groupUserPresenter;
    /**
     * Read from the "is_scroll" extra and left false when the extras bundle is absent.
     */
    boolean scrollOnOpen = false;
    /**
     * Empty until readIntentExtras copies the "remote_code" extra. It serves as the key for the
     * API calls, the local DAO query, the conversation removal and the event filters below.
     */
    private String groupId = "";
    /**
     * Built on the first showAvatarDialog call and reused after that, so its listeners are
     * attached only once.
     */
    ActionSheetDialog avatarDialog = null;
    /*照片来源 0：默认 1：相册 2：拍照*/
    private int avatarSource = 0;
    /**
     * Binds the pin-to-top switch. It is created while groupInfo is still null in onCreate, so it
     * receives an empty group name.
     */
    private GroupPinSettingHelper groupPinHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        showGroupHolder();
        initPresenter();
        loadGroupInfo(false);
        refreshGroupCache(false);
        loadGroupInfo(true);
        refreshGroupCache(true);

    }

    /**
     * Creates the presenter once and reuses it on later calls. Its error callback ignores errors,
     * and its list callback only stores the members for onAddMemberClick.
     */
    private void initPresenter() {
        if (this.groupUserPresenter == null)
            this.groupUserPresenter = new GroupMemberPresenter(new GroupMemberPresenter.GroupMemberView() {
                @Override
                public void onError(String errorMsg) {

                }

                @Override
                public void onMemberListLoaded(List<GroupUserRelate> groupUserRelateList) {
                    GroupSettingActivity.this.groupUserRelates = groupUserRelateList;
                }
            });
    }

    /**
     * Formats the count followed by a space and a singular or plural label. For example, 1 gives
     * "1 " plus group_member_nots and 4 gives "4 " plus group_member. A count of 0 also takes the
     * singular string, because only counts above 1 switch to the plural.
     */
    private void showMemberCount(int memberCount) {
        TextView textView = this.viewHolder.memberNumberText;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(memberCount);
        int resId = R.string.group_member_nots;
        if (memberCount > 1) {
            resId = R.string.group_member;
        }
        stringBuilder.append(" ");
        stringBuilder.append(getString(resId));
        textView.setText(stringBuilder.toString());
    }


    /**
     * The name arrow is shown and the name row is enabled only when the permission flag is true
     * and the user is ADMIN or SUPER_ADMIN. For example, a MEMBER whose flag is true still gets a
     * hidden arrow and a disabled row, so no click reaches GroupNameActivity.
     */
    private void setChangeNameVisibility(GroupSettingHolder viewHolder, int adminLevel, boolean visibility) {
        if (viewHolder == null) {
            LogUtils.info(TAG, "setChangeGroupNameVisibility viewHeadHolder is null>error!");
            return;
        }
        boolean isShow = adminLevel == Group.ADMIN || adminLevel == Group.SUPER_ADMIN;
        if (this.viewHolder.nameArrow != null) {
            this.viewHolder.nameArrow.setVisibility(visibility && isShow ? View.VISIBLE : View.GONE);
        }
        if (this.viewHolder.groupNameLayout != null) {
            this.viewHolder.groupNameLayout.setEnabled(visibility && isShow);
        }
    }

    /**
     * Shows or hides the shared leave/dismiss text. For a group owner, setDismissGroupVisibility
     * runs afterwards and may override this result.
     */
    private void setLeaveGroupVisibility(GroupSettingHolder viewHolder, boolean visibility) {
        if (viewHolder == null) {
            LogUtils.info(TAG, "setLeaveGroupVisibility viewHeadHolder is null>error!");
            return;
        }
        if (viewHolder.leaveGroupText != null) {
            viewHolder.leaveGroupText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 上传群聊头像
     *
     * @param filePath 文件所在路径
     */
    private void uploadGroupAvatar(String filePath) {
        // Uploads the cropped picture. onActivityResult has already shown the local bitmap by the
        // time this runs. On success, the avatar is redrawn from the URL the server returned, and
        // that URL is cached under groupId so other screens can pick it up. Failures are handled
        // only by the ApiCallback base class.
        File file = new File(filePath);
        GroupApi.uploadAvatar(file, groupId, new ApiCallback<BaseEntity<ReplaceHead>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<ReplaceHead> response) {
                super.onSuccess(response);
                ReplaceHead replaceHead = response.getPayload();  //群头像地址
                AvatarLoader.display(viewHolder.avatar, replaceHead.getUrl(), R.drawable.group_chat_round); //显示群头像
                AvatarCacheManager.cacheAvatar(groupId, replaceHead.getUrl());//缓存起来
            }
        });
    }

    /**
     * 设置免打扰模式
     *
     * @param modeName 消息模式
     */
    private void setMessageMode(final String modeName, final boolean isOpen) {
        showProgressDialog(-1);
        GroupApi.updateMessageMode(groupId, modeName, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> response) {
                super.onSuccess(response);
                dismissProgressDialog();
                // The local snapshot and the database are updated only after the server accepts
                // the change. The database write runs on the Bolts background executor to keep it
                // off the UI thread, and showGroupInfo then redraws from the patched snapshot.
                if (null != groupInfo) {
                    groupInfo.setMessageMode(modeName);
                    //更新db
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            DatabaseManager.getBiz(GroupBiz.class).update(groupInfo);
                            return null;
                        }
                    }, Task.BACKGROUND_EXECUTOR);
                    showGroupInfo();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
                // The switch listener flips the switch before the request is sent, so a failure
                // puts it back to the state it had before the tap.
                viewHolder.notifyModeSwitch.setOpened(!isOpen);

            }
        });
    }

    /**
     * 加载该群基本信息
     *
     * @param isServer 是否从服务器加载
     */
    private void loadGroupInfo(boolean isServer) {
        // When isServer is true, the group is fetched over the API. A null payload leaves
        // everything untouched. Otherwise the avatar URL is cached, the row is written to the
        // local database with insertOrReplace, and the screen is redrawn. When isServer is false,
        // the row is read on a background thread and the result is rendered on the UI thread.
        if (isServer) {//从服务器取
            GroupApi.fetchGroup(groupId, new ApiCallback<BaseEntity<Group>>(this, false, false) {
                @Override
                public void onSuccess(BaseEntity<Group> response) {
                    super.onSuccess(response);
                    Group group = response.getPayload();
                    if (null != group) {
                        AvatarCacheManager.cacheAvatar(group.getGroupId(), group.getAvatar());
                        //更新数据库
                        DaoManager.getDao(GroupDao.class).insertOrReplace(group);
                        groupInfo = group;
                        buildGroupActionAuth();
                        showGroupInfo();
                    }
                }
            });
        } else {//从本地取
            // The DAO query runs on the background executor, and the continuation below runs on
            // UI_THREAD_EXECUTOR because it touches views.
            Task.call(new Callable<Group>() {
                @Override
                public Group call() throws Exception {
                    return DaoManager.getDao(GroupDao.class).queryByGroupId(groupId);
                }
            }, Task.BACKGROUND_EXECUTOR).onSuccess(new Continuation<Group, Object>() {
                @Override
                public Object then(Task<Group> task) throws Exception {
                    //渲染显示到界面
                    // as with the server's answer, nothing stored leaves the current groupInfo untouched
                    Group stored = task.getResult();
                    if (stored != null) {
                        groupInfo = stored;
                    }
                    // These calls still run when nothing is stored, and both return early if
                    // groupInfo is still null.
                    buildGroupActionAuth();
                    showGroupInfo();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * 读取Intent参数
     */
    private void readIntentExtras() {
        // Also sets the title bar text. A missing extras bundle leaves groupId empty and
        // scrollOnOpen false.
        setMidText(R.string.group_bar_setting);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("remote_code");
            this.scrollOnOpen = bundle.getBoolean("is_scroll");
        }
    }

    /**
     * Uses the same rule as the name row. The avatar arrow and the avatar row are active only for
     * ADMIN or SUPER_ADMIN and only when the permission flag allows it. Whether headViewLayout is
     * enabled decides whether its click opens the photo sheet.
     */
    private void setChangeAvatarVisibility(GroupSettingHolder viewHolder, int adminLevel, boolean visibility) {
        if (viewHolder == null) {
            LogUtils.info(TAG, "setChangeAvatarVisibility viewHeadHolder is null>error!");
            return;
        }
        boolean isShow = adminLevel == Group.ADMIN || adminLevel == Group.SUPER_ADMIN;
        if (this.viewHolder.arrowView != null) {
            this.viewHolder.arrowView.setVisibility(visibility && isShow ? View.VISIBLE : View.GONE);
        }
        if (this.viewHolder.headViewLayout != null) {
            this.viewHolder.headViewLayout.setEnabled(visibility && isShow);
        }
    }

    /**
     * Acts only for the SUPER_ADMIN and leaves other users untouched. refreshActionVisibility
     * calls it after setLeaveGroupVisibility, and both write the same text view, so the dismiss
     * flag decides for owners. For example, with leave allowed and dismiss disabled, the text is
     * first made visible and then hidden.
     */
    private void setDismissGroupVisibility(GroupSettingHolder viewHolder, boolean visibility) {
        if (viewHolder == null) {
            LogUtils.info(TAG, "setDismissGroupVisibility viewHeadHolder is null>error!");
            return;
        }
        if (viewHolder.leaveGroupText != null && groupInfo != null && groupInfo.getAdminLevel() == Group.SUPER_ADMIN) {
            viewHolder.leaveGroupText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新群聊名称
     *
     * @param groupName 群聊名称
     */
    private void updateGroupName(final String groupName) {
        // Hides the keyboard and shows progress, then sends the new name. On success it posts a
        // GroupRefreshEvent carrying the new name and member count, using 0 when groupInfo is
        // null, and patches the local name before redrawing. On failure it only dismisses the
        // progress dialog.
        hideSoftInputFromWindow();
        showProgressDialog(R.string.group_name_uploading);
        GroupApi.updateGroupName(groupId, groupName, new ApiCallback<BaseEntity<Object>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> response) {
                super.onSuccess(response);
                dismissProgressDialog();
                EventBus.getDefault().post(new GroupRefreshEvent(groupId, groupName, groupInfo != null ? groupInfo.getMemberCount() : 0));
                if (null != groupInfo) groupInfo.setGroupName(groupName);
                showGroupInfo();
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }
        });

    }


    /**
     * Fills the five-column head grid with members from groupInfo and, when allowed, a plus cell.
     * If the list is empty, it returns without touching the adapter, so earlier heads stay on
     * screen. For example, 5 users plus the add button gives newSize 6, so 4 users and the plus
     * are shown. With 3 users plus the button, all 3 are kept. With 7 users and no button, only
     * the first 5 are kept.
     */
    private void showFrontUsers(boolean needAddButton) {
        Group group = this.groupInfo;
        if (group == null) {
            return;
        }
        List<Group.FrontUser> frontUserList = group.getFrontUserList();
        if (!ListUtils.isNotEmpty(frontUserList)) {
            return;
        }
        // The adapter is created on the first render and then only receives new data, so the click
        // listener is attached once.
        if (memberAdapter == null) {
            memberAdapter = new GroupMemberHeadAdapter(this);
            memberAdapter.setOnHeadClickListener(this);
            viewHolder.memberHeadRecycler.setAdapter(memberAdapter);
        }
        int maxUserSize = 5;
        int oriSize = frontUserList.size();

        int newSize = oriSize + (needAddButton ? 1 : 0);
        if (newSize > maxUserSize) {
            oriSize = oriSize - (newSize - maxUserSize);
        }
        List<Group.FrontUser> renderList = new ArrayList<>();
        for (int i = 0; i < oriSize; i++) {
            renderList.add(frontUserList.get(i));
        }

        if (needAddButton) {
            renderList.add(newAddMemberUser());
        }
        memberAdapter.setData(renderList);
    }


    /**
     * Sets the layout first, because GroupSettingHolder's field initializers call findViewById.
     * The name row opens GroupNameActivity with request code 10001, and onActivityResult matches
     * that code to send the rename.
     */
    private void showGroupHolder() {
        setContentView(R.layout.group_setting_separation_head);
        viewHolder = new GroupSettingHolder();// 创建视图元素管理器
        viewHolder.groupNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //更改群聊名称
                if (groupInfo == null) {
                    LogUtils.info(TAG, "group_name_layout mGroupInfo->error");
                    return;
                }
                GroupNameActivity.start(GroupSettingActivity.this, groupInfo.getGroupName(), 10001);
                AnalyticsUtils.onEvent("cGrfGroupName");
            }
        });
        //消息置顶设置
        groupPinHelper = new GroupPinSettingHelper(groupId, true, groupInfo == null ? "" : groupInfo.getGroupName());
        groupPinHelper.bindSwitch(viewHolder.messageTopSwitch);
        groupPinHelper.setOnPinChangeListener(new GroupPinSettingHelper.OnPinChangeListener() {
            @Override
            public void onPinChanged(boolean isChecked) {
                AnalyticsUtils.onEvent("aGrfGroupPin", EventParams.of(isChecked ? 1 : 0));
            }
        });

    }

    /**
     * 设置群二维码可见性
     *
     * @param viewHolder        视图管理器
     * @param isVisibleQRCodeBtn true：可见 false：不可见
     */
    private void setGroupQrCodeVisibility(GroupSettingHolder viewHolder, boolean isVisibleQRCodeBtn) {
        // Shows or hides the QR code row and its divider together, so no stray divider is left
        // behind.
        if (viewHolder == null) {
            LogUtils.info(TAG, "setGroupQrCodeVisibility viewHeadHolder ->error");
            return;
        }
        if (viewHolder.qrCodeLayout != null) {
            viewHolder.qrCodeLayout.setVisibility(isVisibleQRCodeBtn ? View.VISIBLE : View.GONE);
        }
        if (viewHolder.qrCodeDivider != null) {
            viewHolder.qrCodeDivider.setVisibility(isVisibleQRCodeBtn ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 直接解散群
     *
     * @param groupCode 群组Code
     */
    private void dismissGroup(final String groupCode) {
        // The API receives the groupCode argument, while the conversation removal and the events
        // use the groupId field. Its only caller passes groupId, so both refer to the same group.
        // On success, FinishGroupSettingEvent is posted, which this activity also handles by
        // finishing. The activity then finishes itself and posts GroupRefreshEvent with the
        // finished flag and RefreshChatEvent so other screens update.
        showProgressDialog(R.string.dismiss_group_ing);
        GroupApi.dismissGroup(groupCode, new ApiCallback<BaseEntity<Conference>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<Conference> response) {
                super.onSuccess(response);
                //删除该聊天
                ConversationManager.removeConversation(groupId);
                //解散成功，关闭界面
                EventBus.getDefault().post(new FinishGroupSettingEvent());
                dismissProgressDialog();
                finish(); //关闭该界面
                EventBus.getDefault().post(new GroupRefreshEvent(true, groupId));
                EventBus.getDefault().post(new RefreshChatEvent());
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }
        });
    }

    /**
     * 加载群成员缓存
     *
     * @param isServer 是否加载服务器数据
     */
    private void refreshGroupCache(boolean isServer) {
        // isServer picks between the two presenter overloads. The server one also receives this
        // activity. Both report back through onMemberListLoaded.
        if (isServer) {
            groupUserPresenter.loadMembers(this, groupId, false);
        } else {
            groupUserPresenter.loadMembers(groupId, false);
        }
    }

    /**
     * 添加群成员事件
     */
    private void onAddMemberClick() {
        // Collects the codes of the current members so the picker can show them as already
        // selected. An entry whose getCode throws is skipped, and the rest are still collected.
        // The selectFrom value passed to SelectUserActivity is 6, or 10 for organization groups.
        if (groupUserRelates == null) {
            LogUtils.error(TAG, "addGroupMemberOnClick mGroupUserRelateList->error");
            return;
        }
        ArrayList<String> preSelectUserCodes = new ArrayList<>();
        for (int i = 0; i < groupUserRelates.size(); i++) {
            try {
                preSelectUserCodes.add(groupUserRelates.get(i).getCode());
            } catch (Exception e) {
                continue;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        int selectFrom = 6;
        if (groupInfo != null && Group.GROUP_OF_ORGNAIZATION == groupInfo.getGroupType()) {
            selectFrom = 10;
        }
        LogUtils.info(TAG, "click rightLayout selectFrom->" + selectFrom);
        SelectUserActivity.launchWithIds(GroupSettingActivity.this, bundle, selectFrom, preSelectUserCodes);
    }


    /**
     * 设置邀请链接入口可见性
     *
     * @param viewHolder      视图管理器
     * @param isVisiblePhBook true：可见 false：不可见
     */
    private void setInviteLinkVisibility(GroupSettingHolder viewHolder, boolean isVisiblePhBook) {
        // Toggles the invite-link row and its divider as a pair. Unlike the other setters, it does
        // not null-check these two views.
        if (viewHolder == null) {
            LogUtils.info(TAG, "setInviteToGroupWithLinkVisibility viewHeadHolder is null ->error");
            return;
        }
        viewHolder.inviteLinkLayout.setVisibility(isVisiblePhBook ? View.VISIBLE : View.GONE);
        viewHolder.inviteLinkDivider.setVisibility(isVisiblePhBook ? View.VISIBLE : View.GONE);
    }

    /**
     * 切换免打扰并上报
     *
     * @param isMute true：免打扰 false：默认
     */
    private void setMuteNotify(boolean isMute) {
        // Maps the switch state to a mode string. "dnd" is the same value refreshNotifyMode
        // compares against, so the two stay in step. Anything else is sent as "default".
        setMessageMode(isMute ? "dnd" : "default", isMute);
        AnalyticsUtils.onEvent("cGrfGroupMute", EventParams.of(isMute ? 1 : 0));
    }

    /**
     * 新增群成员头像视图模型
     *
     * @return 加号类型代表增加群成员
     */
    private Group.FrontUser newAddMemberUser() {
        // Creates a placeholder FrontUser of type 1. onHeadClick treats type 1 as the add-member
        // cell rather than a person.
        return new Group.FrontUser(1);
    }

    /**
     * 显示群聊基本信息
     */
    private void showGroupInfo() {
        // Redraws everything that depends on groupInfo. refreshActionVisibility runs last because
        // it can hide the leave/dismiss text that refreshLeaveButton has just relabeled.
        if (null == groupInfo) {
            LogUtils.info(TAG, "showGroupInfo mGroupInfo is null>error!");
            return;
        }
        //名称
        viewHolder.groupName.setText(groupInfo.getGroupName());
        //头像
        AvatarLoader.display(viewHolder.avatar, groupInfo.getAvatar(), R.drawable.ic_default_set_group_logo);
        //设置通知模式
        refreshNotifyMode();
        //设置群成员数量、离开/解散按钮、权限显示操作
        showMemberCount(groupInfo.getMemberCount());
        refreshLeaveButton();
        refreshActionVisibility();
    }

    /**
     * 显示设置群通知模式
     */
    private void refreshNotifyMode() {
        // The switch is on when the mode is "dnd" and off otherwise. setOpened is called only when
        // the switch state differs, so a redraw leaves a switch that already matches alone.
        if (this.groupInfo == null) {
            LogUtils.info(TAG, "setGroupNotifyMode mGroupInfo is null>error!");
            return;
        }
        boolean isClose = "dnd".equals(groupInfo.getMessageMode());
        if (isClose) {
            if (viewHolder.notifyModeSwitch.isOpened()) {
                return;
            }
            viewHolder.notifyModeSwitch.setOpened(true);
        } else {
            if (!viewHolder.notifyModeSwitch.isOpened()) {
                return;
            }
            viewHolder.notifyModeSwitch.setOpened(false);
        }
    }

    /**
     * 显示/隐藏离开/解散按钮
     */
    private void refreshLeaveButton() {
        // Labels the button "quit" for MEMBER and ADMIN and "dismiss" for SUPER_ADMIN. Any other
        // level leaves the text as it was.
        if (null == groupInfo) {
            return;
        }

        if (groupInfo.getAdminLevel() == Group.MEMBER || groupInfo.getAdminLevel() == Group.ADMIN) {
            viewHolder.leaveGroupText.setText(getString(R.string.quit_group));
        } else if (groupInfo.getAdminLevel() == Group.SUPER_ADMIN) {
            viewHolder.leaveGroupText.setText(getString(R.string.dismiss_group));
        }

    }

    /**
     * Passes the groupActionAuth that buildGroupActionAuth stored on groupInfo. If no group is
     * loaded yet, the tap is ignored.
     */
    private void openMemberList() {
        if (groupInfo != null) {
            GroupMemberListActivity.start(this, groupId, groupInfo.getAdminLevel(), groupInfo.getGroupCate(), groupInfo.getMemberCount(), groupInfo.getGroupActionAuth());
            AnalyticsUtils.onEvent("cGrfMemList");
        }
    }

    /**
     * Owners get the dismiss dialog and everyone else gets the quit dialog. If no group is loaded,
     * it only logs an error.
     */
    private void onDismissLayoutClick() {
        LogUtils.info(TAG, "clickDismissLayout");
        if (groupInfo == null) {
            LogUtils.error(TAG, "clickDismissLayout mGroupInfo->error");
            return;
        }
        boolean isOwner = groupInfo.getAdminLevel() == Group.SUPER_ADMIN;
        showExitDialog(isOwner);
    }


    /**
     * 显示离开/解散对话框
     *
     * @param isOwner true：解散群聊
     *                false：退出群聊
     */
    private void showExitDialog(final boolean isOwner) {
        // Builds a fresh one-item sheet each time. Analytics records 0 for cancel, 1 for quit and
        // 2 for dismiss.
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setCancelListener(new ActionSheetDialog.OnSheetCancelListener() {
            @Override
            public void onEventCancel() {
                AnalyticsUtils.onEvent("aGrfExit", EventParams.of(0));
            }
        });
        dialog.addItem(isOwner ? getString(R.string.dismiss_group) : getString(R.string.quit_group),
                ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isOwner) {
                            dismissGroupAction();
                            AnalyticsUtils.onEvent("aGrfExit", EventParams.of(2));
                        } else {
                            quitGroup();
                            AnalyticsUtils.onEvent("aGrfExit", EventParams.of(1));
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Offers two sources, camera and album, and each asks for its permission first. Once
     * permission is granted, the picker starts with request code 2 for the camera or 1 for the
     * album, and avatarSource records the source so onActivityResult can pass it to
     * PhotoPicker.handleResult. A refusal only shows a toast.
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {
            final String strTakePhoto = getString(R.string.take_photo);
            final String strFromAlbum = getString(R.string.get_pic_from_album);
            avatarDialog = new ActionSheetDialog(this).build()
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .addItem(strTakePhoto, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.info(TAG, "onClick takePhoto");
                                    PermissionUtils.requestCamera(GroupSettingActivity.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                                            // Returning false from this callback means no custom
                                            // rationale dialog is shown for the camera permission.
                                            return false;
                                        }

                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().takePhoto(GroupSettingActivity.this, 2, true);
                                            avatarSource = PhotoPicker.SOURCE_CAMERA;
                                            AnalyticsUtils.onEvent("aGrfAvatar", EventParams.of(2));
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> permissions) {
                                            toast(R.string.no_camera_permission);
                                        }
                                    });
                                }
                            }).addItem(strFromAlbum,
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.info(TAG, "onClick album");
                                    PermissionUtils.requestStorage(GroupSettingActivity.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                                            return false;
                                        }

                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().pickFromAlbum(GroupSettingActivity.this, 1, true);
                                            avatarSource = PhotoPicker.SOURCE_ALBUM;
                                            AnalyticsUtils.onEvent("aGrfAvatar", EventParams.of(1));
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> permissions) {
                                            toast(R.string.no_file_read_permission);
                                        }
                                    });
                                }
                            });
            avatarDialog.setCancelListener(new ActionSheetDialog.OnSheetCancelListener() {
                @Override
                public void onEventCancel() {
                    AnalyticsUtils.onEvent("aGrfAvatar", EventParams.of(0));
                }
            });
        }
        avatarDialog.show();
    }

    /**
     * Turns the group's operate-auth value into the GroupActionAuth flags and stores them on
     * groupInfo. It must run before refreshActionVisibility, which returns early while the flags
     * are null. Both load paths call it before they redraw.
     */
    private void buildGroupActionAuth() {
        LogUtils.info(TAG, "buildGroupActionAuthByOperateAuth");
        if (groupInfo == null) {
            LogUtils.info(TAG, "buildGroupActionAuthByOperateAuth mGroupInfo is null>error!");
            return;
        }
        Group.GroupActionAuth groupActionAuth = Group.buildGroupActionAuthByOperateAuth(groupInfo.getOperateAuth());
        groupInfo.setGroupActionAuth(groupActionAuth);
    }

    /**
     * Each flag is a disable switch, so each call passes its negation. The leave setter runs
     * before the dismiss setter on purpose, because both act on the same text view.
     */
    private void refreshActionVisibility() {
        if (groupInfo == null) {
            LogUtils.info(TAG, "showOrHiddenView mGroupInfo is null>error!");
            return;
        }
        Group.GroupActionAuth groupActionAuth = groupInfo.getGroupActionAuth();
        if (groupActionAuth == null) {
            LogUtils.info(TAG, "showOrHiddenView groupActionAuth is null>error!");
            return;
        }
        //显示加人按钮
        showFrontUsers(!groupActionAuth.isDisableAddMember());
        //显示群二维码按钮
        setGroupQrCodeVisibility(viewHolder, !groupActionAuth.isDisableQRCode());
        //显示群链接按钮
        setInviteLinkVisibility(viewHolder, !groupActionAuth.isDisableInviteLink());
        //设置群头像点击事件
        setChangeAvatarVisibility(viewHolder, groupInfo.getAdminLevel(), !groupActionAuth.isDisableChangeAvatar());
        //设置更改群名称
        setChangeNameVisibility(viewHolder, groupInfo.getAdminLevel(), !groupActionAuth.isDisableChangeName());
        //显示离开群按钮
        setLeaveGroupVisibility(viewHolder, !groupActionAuth.isDisableLeave());
        //显示解散群按钮
        setDismissGroupVisibility(viewHolder, !groupActionAuth.isDisableDismiss());
    }

    private void dismissGroupAction() {
        dismissGroup(groupId);
    }

    /**
     * Mirrors dismissGroup. On success it closes this and any listening settings screen, drops the
     * local conversation, and tells other screens through GroupRefreshEvent with the finished flag
     * and RefreshChatEvent.
     */
    private void quitGroup() {
        showProgressDialog(R.string.quit_group_ing);
        GroupApi.quitGroup(groupId, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> response) {
                super.onSuccess(response);
                EventBus.getDefault().post(new FinishGroupSettingEvent());
                dismissProgressDialog();
                ConversationManager.removeConversation(groupId);//删除该聊天
                finish(); //关闭该界面
                EventBus.getDefault().post(new GroupRefreshEvent(true, groupId));
                EventBus.getDefault().post(new RefreshChatEvent());
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }
        });
    }

    /*******************************************回调事件********************************************/
    @Override
    public void onHeadClick(int position, Group.FrontUser user) {
        // Dispatches on the cell type. Type 1 is the plus cell and starts the add-member flow.
        // Type 0 opens that member's profile. Any other type returns before analytics is sent.
        String eventName;
        if (user.getType() == 1) {
            onAddMemberClick();
            eventName = "cGrfAddMem";
        } else if (user.getType() == 0) {
            //打开人员详细资料
            if (null == user) {
                return;
            }
            PersonageInfoActi.start(this, user.getCode(), user.getUser_group_name(), null, 1);
            eventName = "cGrfPrf";
        } else {
            return;
        }
        AnalyticsUtils.onEvent(eventName);

    }

    /**
     * Request 10001 with RESULT_OK carries the new name from GroupNameActivity under "group_name".
     * Every other result is passed to PhotoPicker with the recorded avatarSource and a 160 by 160
     * target size. The picked bitmap is shown at once and then uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            String groupName = data.getStringExtra("group_name");
            updateGroupName(groupName);
        } else {
            PhotoPicker.getInstance().handleResult(avatarSource, 160, 160,
                    this, requestCode, resultCode, data, new PhotoPicker.PhotoResultCallback() {
                        @Override
                        public void onResult(PhotoPicker.PhotoResult photoResult) {
                            if (viewHolder.avatar != null) {
                                viewHolder.avatar.setBitmap(photoResult.getBitmap()); //显示到头像上
                            }
                            uploadGroupAvatar(photoResult.getPath()); //上传到服务器
                        }
                    });
        }
    }

    /***************************************Event********************************************/

    public void onEventMainThread(GroupCateEvent event) {
        // A null groupId in the event means the change may affect any group, so the screen reloads
        // from the server. Otherwise it reloads only for this group.
        final String groupId = event.getGroupId();
        LogUtils.info(TAG, "onEventMainThread EBGroupCate groupId=" + groupId);
        if (groupId == null || groupId.equals(this.groupId)) {
            loadGroupInfo(true);
        }
    }

    /**
     * For this group, a finished event closes the screen and any other event reloads the group
     * from the server.
     */
    public void onEventMainThread(final GroupRefreshEvent event) {
        if (this.groupId.equals(event.groupId)) {
            if (event.finished) {
                finish();
            } else {
                loadGroupInfo(true);
            }
        }
    }

    /**
     * A change in admin level alters permissions, labels and member roles, so both the group info
     * and the member list are refetched.
     */
    public void onEventMainThread(AdminLevelEvent event) {
        if (!this.groupId.equals(event.groupId)) return;
        loadGroupInfo(true);
        refreshGroupCache(true);

    }

    /**
     * The member list is always refetched. For type 2, the group info is reloaded only when the
     * affected user is one of the front users, because those heads come from groupInfo. For
     * example, a code that is not in the front list leaves the header as it is.
     */
    public void onEventMainThread(GroupChangeEvent event) {
        if (!this.groupId.equals(event.groupId)) return;
        refreshGroupCache(true);

        //type 为 2 且该成员在头像列表中时，重新加载群信息
        if (event.type == 2) {
            if (StringUtils.isEmpty(event.userCode)) return;
            if (this.groupInfo == null) return;
            if (!ListUtils.isNotEmpty(this.groupInfo.getFrontUserList())) return;
            for (Group.FrontUser frontUser : this.groupInfo.getFrontUserList()) {
                if (frontUser.getCode().equals(event.userCode)) {
                    loadGroupInfo(true);
                    break;
                }
            }
        }
    }

    /**
     * Reloads from the local database only, so this expects the stored row to be already updated.
     */
    public void onEventMainThread(GroupIdEvent groupIdEvent) {
        if (this.groupId.equals(groupIdEvent.getGroupId())) {
            loadGroupInfo(false);
        }
    }

    /**
     * Updates the config on the snapshot without redrawing. Nothing shown here reads it for
     * display.
     */
    public void onEventMainThread(GroupConfigEvent configEvent) {
        LogUtils.info(TAG, "onEventMainThread EBUpdateGroupConfig");
        int config = configEvent.getConfig();
        if (null != groupInfo) {
            groupInfo.setGroupConfig(config);
        }
    }

    /**
     * Posted by quitGroup and dismissGroup, so this activity and any other listening screen close
     * together.
     */
    public void onEventMainThread(FinishGroupSettingEvent event) {
        LogUtils.info(TAG, "onEventMainThread EBFinishGroupSettingActivity");
        finish(); //关闭自己
    }

    /**
     * 修改聊天背景成功事件
     *
     * @param event 事件
     */
    public void onEventMainThread(ChatBackGroundChangedEvent event) {
        // Closes the screen after a background change is reported.
        LogUtils.info(TAG, "onEventMainThread EBChatBackGroundChange");
        finish(); //关闭该界面
    }


    /**
     * Looks up all views through findViewById in field initializers, so it must be created after
     * setContentView. The constructor wires every click and switch listener to the enclosing
     * activity's state.
     */
    private class GroupSettingHolder {
        public AvatarImageView avatar = (AvatarImageView) findViewById(R.id.iv_head);
        public TextView groupNameShow = (TextView) findViewById(R.id.tv_group_name_show);
        public TextView groupName = (TextView) findViewById(R.id.tv_group_name);
        public RelativeLayout groupNameLayout = (RelativeLayout) findViewById(R.id.rl_group_name);

        public SwitchView notifyModeSwitch = (SwitchView) findViewById(R.id.switchview_group_notify_mode);
        public TextView spaceFileNum = (TextView) findViewById(R.id.tv_group_space_file_num); //云盘文件
        public TextView cloudDriveBadge = (TextView) findViewById(R.id.iv_my_cloud_drive_badge);
        public TextView bulletinBadge = (TextView) findViewById(R.id.iv_group_bulletin_badge);
        public RelativeLayout groupSpaceLayout = (RelativeLayout) findViewById(R.id.rl_group_space);
        public View groupSpaceDivider = findViewById(R.id.id_view_group_space_divider);

        public RelativeLayout qrCodeLayout = (RelativeLayout) findViewById(R.id.rl_group_qr_code);
        public View qrCodeDivider = findViewById(R.id.id_view_group_qr_code);

        public RelativeLayout managementLayout = (RelativeLayout) findViewById(R.id.rl_group_management);
        public RelativeLayout bulletinLayout = (RelativeLayout) findViewById(R.id.rl_group_bulletin);
        public RelativeLayout memberLayout = (RelativeLayout) findViewById(R.id.rl_group_member);

        public RelativeLayout inviteLinkLayout = (RelativeLayout) findViewById(R.id.rl_invite_to_group_with_link);
        public View inviteLinkDivider = findViewById(R.id.line_invite_to_group_with_link);

        public RelativeLayout clearHistoryLayout = (RelativeLayout) findViewById(R.id.rl_clear_history);
        public RelativeLayout complainLayout = (RelativeLayout) findViewById(R.id.rl_complain);

        public RelativeLayout headViewLayout = (RelativeLayout) findViewById(R.id.rl_group_head_view);
        public TextView leaveGroupText = (TextView) findViewById(R.id.tv_leave_group); //退出群

        public RecyclerView memberHeadRecycler = (RecyclerView) findViewById(R.id.rl_group_member_head_view);
        public TextView memberNumberText = (TextView) findViewById(R.id.tv_member_number); //群聊人数
        public SwitchView messageTopSwitch = (SwitchView) findViewById(R.id.switchview_message_top); // 消息置顶
        public ImageView arrowView;
        public ImageView nameArrow;
        public RelativeLayout chatBgLayout;

        public GroupSettingHolder() {

            // The complaint row is hidden when FeatureConfig is enabled, and left visible
            // otherwise.
            if (FeatureConfig.isEnabled()) {
                complainLayout.setVisibility(View.GONE);
            }
            arrowView = (ImageView) findViewById(R.id.id_iv_group_head_arrow);
            nameArrow = (ImageView) findViewById(R.id.id_iv_name_arrow);
            chatBgLayout = (RelativeLayout) findViewById(R.id.rl_group_set_chatbg);
            // The switch shows the new state at once and then calls setMuteNotify. If the request
            // fails, setMessageMode's failure handler flips the switch back.
            notifyModeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View v) {
                    viewHolder.notifyModeSwitch.setOpened(true);
                    setMuteNotify(true);
                }

                @Override
                public void toggleToOff(View v) {
                    viewHolder.notifyModeSwitch.setOpened(false);
                    setMuteNotify(false);
                }
            });

            groupSpaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupCloudDriveActivity.launch(GroupSettingActivity.this, groupId);
                    AnalyticsUtils.onEvent("cGrfGroupSpace");
                }
            });
            qrCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupInfo == null) {
                        LogUtils.info(TAG, "rl_group_qr_code mGroupInfo->error");
                        return;
                    }
                    ShowGroupQrCodeActivity.start(GroupSettingActivity.this, groupId, groupInfo.getGroupName(), groupInfo.getAvatar(), groupInfo.getAdminLevel());
                }
            });
            //点击群管理
            managementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupInfo == null) {
                        LogUtils.info(TAG, "rl_group_management mGroupInfo->error");
                        return;
                    }
                    GroupManagementActivity.start(GroupSettingActivity.this, groupId, groupInfo);
                    AnalyticsUtils.onEvent("cGrfGroupMng");
                }
            });

            bulletinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The admin flag passed to the bulletin list is false while groupInfo is null.
                    boolean isAdmin = groupInfo != null && (groupInfo.getAdminLevel() == Group.ADMIN || groupInfo.getAdminLevel() == Group.SUPER_ADMIN);
                    NotificationListActivity.startWithGcode(GroupSettingActivity.this, 1, groupId, isAdmin);
                    AnalyticsUtils.onEvent("cGrfGroupBul");
                }
            });

            inviteLinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupInfo == null) {
                        LogUtils.info(TAG, "layout_invite_to_group_with_link mGroupInfo->error");
                        return;
                    }
                    // A progress dialog stays up from the inviter's onStart until its onFinish.
                    ContactInviter.getInstance().inviteByLink(GroupSettingActivity.this,
                            groupInfo.getGroupId(), groupInfo.getGroupName(), new ContactInviter.ContactInviterListener() {
                                @Override
                                public void onStart(String originContent) {
                                    showProgressDialog("");
                                }

                                @Override
                                public void onFinish() {
                                    dismissProgressDialog();
                                }
                            });
                    AnalyticsUtils.onEvent("cGrfShareLink");
                }
            });

            clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearChatDialog(true, groupId);
                    AnalyticsUtils.onEvent("cGrfClear");
                }
            });

            complainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ComplainActivity.start(GroupSettingActivity.this, 1, groupId);
                }
            });

            memberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMemberList();
                }
            });

            leaveGroupText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismissLayoutClick();
                }
            });

            // Five columns match the five-cell limit in showFrontUsers, so the heads fit in a
            // single row.
            memberHeadRecycler.setLayoutManager(new GridLayoutManager(GroupSettingActivity.this, 5));
            memberHeadRecycler.addItemDecoration(new GridSpacingDecoration(5, 0, false));
            // ACTION_UP on the grid opens the member list. Returning false leaves the touch
            // unconsumed, so the RecyclerView and its head cells still receive it.
            memberHeadRecycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        openMemberList();
                    }
                    return false;
                }
            });

            // If the group has an avatar, tapping shows it full size. If it has none, only an
            // ADMIN or SUPER_ADMIN gets the photo sheet, and other users' taps do nothing.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupInfo == null) {
                        return;
                    }
                    if (!StringUtils.isEmpty(groupInfo.getAvatar())) {
                        ShowHeadImageActivity.start(GroupSettingActivity.this, groupInfo.getAvatar(), v);
                        return;
                    }
                    int adminLevel = groupInfo.getAdminLevel();
                    //群主或管理员可设置头像
                    if (adminLevel == Group.ADMIN || adminLevel == Group.SUPER_ADMIN) {
                        showAvatarDialog();
                    }
                }
            });

            //点击聊天背景
            chatBgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupInfo == null) return;
                    SetChatBackGroundActivity.start(GroupSettingActivity.this, groupInfo.getGroupId(), 1);
                    AnalyticsUtils.onEvent("cChatsettingbackground");
                }
            });

            // This row opens the photo sheet without its own role check. It relies on
            // setChangeAvatarVisibility having disabled the row for users who may not change the
            // avatar.
            headViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAvatarDialog();
                }
            });
        }
    }

    /**
     * Sorts higher admin levels first. For example, l=2 and r=1 gives -1, so l comes first. Equal
     * levels give 0, so their relative order is left to the sort. It implements the raw
     * Comparator, so any element that is not a GroupUserRelate fails the cast.
     */
    static class GroupUserRelateComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByAdminLevel((GroupUserRelate) lhs, (GroupUserRelate) rhs);
        }

        public int compareByAdminLevel(GroupUserRelate l, GroupUserRelate r) {
            return l.getAdminLevel() < r.getAdminLevel() ? 1 : (l.getAdminLevel() == r.getAdminLevel() ? 0 : -1);
        }
    }

}
