/*
 * Runs a chat room screen that single, group and conference subclasses build on. It reads the room
 * from the launch intent, builds the message list, the pull-to-refresh frame and the bottom input
 * fragment, then asks HistoryMsgPresenter for the first page of history and BurnMsgPresenter for
 * room status, draft and unread count. Rows live in the list held by ChatSettingsManager, which
 * the adapter renders; history callbacks, EventBus events and local sends change that list by
 * index and then notify the adapter. Outgoing text, image, audio, video, file and contact messages
 * go through BurnMsgPresenter with a level resolved from chatMode. onCreate and onNewIntent both
 * release shared state before initialising, and onPause stores the typed text as a draft on a
 * background task.
 */
package com.nordevan.pellaro.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import bolts.Task;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.GalleryUrlActivity;
import com.nordevan.pellaro.activity.MyArchiveActivity;
import com.nordevan.pellaro.activity.ShowTextActivity;
import com.nordevan.pellaro.activity.adapter.MessageListAdapter;
import com.nordevan.pellaro.activity.calendar.CreateCalendarEventActivity;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.activity.chat.callback.ChatRoomStatusCallback;
import com.nordevan.pellaro.activity.chat.module.ChatBackgroundModule;
import com.nordevan.pellaro.activity.chat.module.UnreadNumModule;
import com.nordevan.pellaro.activity.cloud.SelectMyCoudDriveActivity;
import com.nordevan.pellaro.activity.email.EmailBoxActivity;
import com.nordevan.pellaro.activity.email.EmailBoxSettingActivity;
import com.nordevan.pellaro.activity.group.SelectGroupMemberActivity;
import com.nordevan.pellaro.activity.smallvideo.RecordVideoActivity;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.cache.DeptManager;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.ChatDraftSender;
import com.nordevan.pellaro.core.MessageCoreManager;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.utils.EmailAccountUtils;
import com.nordevan.pellaro.emotion.manager.EmotionManager;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.event.AddEmotionEvent;
import com.nordevan.pellaro.event.ArchiveResultEvent;
import com.nordevan.pellaro.event.CancelSelectModeEvent;
import com.nordevan.pellaro.event.ChatActivityFinishEvent;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.event.ClearGalleryEvent;
import com.nordevan.pellaro.event.ComposeStateEvent;
import com.nordevan.pellaro.event.EventHeadsetState;
import com.nordevan.pellaro.event.EventSwitchActivityTask;
import com.nordevan.pellaro.event.PersonMemoNameEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.RefreshRecentMsgEvent;
import com.nordevan.pellaro.event.SelectMemberEvent;
import com.nordevan.pellaro.event.VideoPlayEvent;
import com.nordevan.pellaro.event.background.ChatBackGroundChangedEvent;
import com.nordevan.pellaro.filedownloader.DownloadManager;
import com.nordevan.pellaro.fileupload.breakpointupload.BreakUploadTaskManager;
import com.nordevan.pellaro.fragment.chatroom.BottomInputContainerFragment;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.CallNotifier;
import com.nordevan.pellaro.manager.GroupMemberManager;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.call.CallTipPresenter;
import com.nordevan.pellaro.presenter.cloud.MediaSavePresenter;
import com.nordevan.pellaro.presenter.group.GroupCallback;
import com.nordevan.pellaro.presenter.history.HistoryMsgPresenter;
import com.nordevan.pellaro.presenter.link.ChatBizPresenter;
import com.nordevan.pellaro.screenshot.ScreenShotCallback;
import com.nordevan.pellaro.screenshot.ScreenShotObserver;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.CameraUtil;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.DialogUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.TextFormatUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.utils.UriUtils;
import com.nordevan.pellaro.view.ChatMsgPopupWindow;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.LoadingHistoryMsgView;
import com.nordevan.pellaro.view.functionmenuview.bean.FunctionMenuItem;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorActivity;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 聊天页面公共类.
 */
public abstract class ChatActivity extends MessageReceiverActi implements MessageListAdapter.OnMsgItemClickListener, MessageListAdapter.OnMsgItemLongClickListener, MessageListAdapter.OnMsgResendListener, MessageListAdapter.OnMsgUrlClickListener, MessageListAdapter.OnMsgDoubleClickListener, MessageListAdapter.OnMsgSelectListener, MessageListAdapter.OnMsgAvatarClickListener, MessageListAdapter.OnMsgMenuListener, HistoryMsgPresenter.HistoryMsgCallback, BurnMsgPresenter.ChatMsgPresenterCallback, GroupCallback, ChatMsgPopupWindow.ChatMsgPopupListener {

    /**
     * Read only by startScreenShotListen here: the screenshot observer is started only while this
     * is true and the observer exists.
     */
    protected boolean isScreenShotActive = false;
    /**
     * 是否在前台.
     */
    private boolean isResumed = true;
    /**
     * chatroom发送消息标志.
     */
    public boolean isChatroomSendEnabled = true;
    /**
     * Created once by initAdapter when the first history page arrives and null until then, which
     * is why most handlers check it before use.
     */
    public MessageListAdapter chatAdapter;
    /**
     * Handed to the bottom input fragment as its anchor view in initBottomInputFragment.
     */
    private FrameLayout contentLayout;
    /**
     * Rows are positioned by their index in ChatSettingsManager's list, so the indices found in
     * the update, delete and read-mark searches are also list positions here.
     */
    protected ListView listView;
    /**
     * Each history callback calls refreshComplete on it first, so the pull spinner stops whether
     * or not the page held any rows.
     */
    private PtrClassicFrameLayout pullRefreshLayout;
    /**
     * Created by initScreenShotObserver during initChatPage; releaseResources releases it and sets
     * it to null, and setScreenShotEnabled(false) only stops it.
     */
    private ScreenShotObserver screenShotObserver;
    /**
     * Replaced with a new fragment on every initChatPage; many methods below dereference it
     * without a check, so they rely on onCreate having run.
     */
    protected BottomInputContainerFragment bottomInputFragment;
    //草稿
    private String draftText = "";
    /**
     * Compared with ChatMsg.LEVEL_NORMAL, LEVEL_BURN and LEVEL_RECEIPT; every send passes it to
     * ChatMsg.getActualLevel, and getCompositeStateCode turns it into the code stored with a
     * draft.
     */
    public int chatMode;
    /**
     * Set by the room-status callback; getInputBarIcons and getModeLabels put the burn entry first
     * when it is 2 and, in one branch, the receipt entry first when it is 3.
     */
    protected int roomStatus;
    // 群成员数
    public int groupMemberCount;
    //需要重新加载数据的标志
    protected boolean needReloadFlag = false;
    // 是否加载完历史记录
    protected boolean isHistoryLoaded = false;
    // 跳转到搜索的信息
    public TfsMsg searchMsg;
    /**
     * When true, shouldSendScreenShot returns false; EventSwitchActivityTask sets it from the
     * event's switched flag.
     */
    private boolean isScreenShotDisabled = false;

    /**
     * The popup for the message last clicked; showMsgPopup creates a new one each time, and it is
     * dismissed and set to null when it loses focus or when a menu item is handled.
     */
    private ChatMsgPopupWindow messagePopupMenu;
    /**
     * Built lazily by getProgressPresenter; its callbacks only show and dismiss the progress
     * dialog.
     */
    private MediaSavePresenter progressPresenter;
    /**
     * Built lazily on the first URL click and released in onDestroy.
     */
    private ChatBizPresenter urlPresenter;
    /**
     * Created in initPresenters before the intent is read, because the status request, every send
     * and every menu action go through it.
     */
    protected BurnMsgPresenter chatPresenter;
    /**
     * Its results come back through showHistoryMsgs, showHistoryAtIndex,
     * showHistoryMsgsJumpToUnread and showLoadMoreHistory.
     */
    protected HistoryMsgPresenter historyPresenter;
    /**
     * Passed to ChatBackgroundModule, which draws the room background into it.
     */
    private ImageView backgroundImage;
    /**
     * Created by ensureChatBackground and released and set to null by releaseResources, so a new
     * intent gets a module bound to the new room code.
     */
    private ChatBackgroundModule chatBackgroundModule;
    /**
     * Created lazily by initUnreadNumModule when the unread count or the first history page
     * arrives; until then the scroll, event and load-more paths skip it.
     */
    private UnreadNumModule unReadNumModule;
    protected LoadingHistoryMsgView loadingHistoryView;

    /**
     * 获取最大加载的数量.
     *
     * @return 获取最大加载的数量.
     */
    public static int getMaxLoadCount() {
        // With the large-group limit off the cap is always 50. With it on, a user allowed
        // unlimited loading gets Integer.MAX_VALUE, so no group count can exceed it and
        // adjustLevelForGroupSize never changes a level for that user.
        if (!EditionConfig.isLargeGroupLimitEnabled()) {
            return 50;
        } else {
            if (UserManager.getInstance().isUnlimitedLoad()) {
                return Integer.MAX_VALUE;
            }
        }
        // Reached only when the limit is on and the user is not allowed unlimited loading.
        return 50;
    }

    /**
     * Fills the recent-message record (a new one when the room has none) with the current draft, a
     * timestamp of now, and this room's code, name and type, and returns it. An empty draftText
     * stores an empty draft.
     */
    private RecentMsg setChatDraft(RecentMsg recentMsg) {
        LogUtils.debug(TAG, "setChatDraft ");
        // saveDraftToDb reaches this with null only when the draft is non-empty, so a new record
        // is made only to carry a draft.
        if (recentMsg == null) {
            recentMsg = new RecentMsg();
        }
        // The time is now, not the time of the room's last message; the room code, name and type
        // set here are written again by saveDraftToDb with values it captured before going to the
        // background.
        recentMsg.setTime(System.currentTimeMillis());
        recentMsg.setDraft(draftText);
        recentMsg.setChatroomId(remoteCode);
        recentMsg.setChatroomName(remoteName);
        recentMsg.setChatroomType(groupType);
        return recentMsg;
    }

    /**
     * Maps chatMode to the stored code: LEVEL_NORMAL gives 1, LEVEL_BURN gives 2, LEVEL_RECEIPT
     * gives 3, and any other value gives 0.
     */
    private long getCompositeStateCode() {
        long rst = 0L;
        if (ChatMsg.LEVEL_NORMAL == chatMode) {
            rst = 1L;
        } else if (ChatMsg.LEVEL_BURN == chatMode) {
            rst = 2L;
        } else if (ChatMsg.LEVEL_RECEIPT == chatMode) {
            rst = 3L;
        }
        return rst;
    }

    /**
     * 顶部右侧布局的显示或隐藏（没有右边布局时隐藏）.
     *
     * @param visibility 可见性.
     */
    protected void setHeaderLayoutVisible(int visibility) {
        // The right-left part always follows visibility, while the right part is held INVISIBLE
        // when the subclass reports no right layout; so cancelSelectMode passing VISIBLE still
        // leaves that part hidden.
        setRightLeftLayoutVisible(visibility);
        setRightLayoutVisible(hasRightLayout() ? visibility : View.INVISIBLE);
    }

    /**
     * 发送短视频消息.
     *
     * @param videoPath     视频文件路径.
     * @param imagePath     视频首帧图片路径.
     * @param videoDuration 视频时长.
     * @param needDelFile   是否在发送成功后删除.
     */
    private void sendSmallVideoMsg(String videoPath, String imagePath, int videoDuration, boolean needDelFile) {
        // The mute check comes first, so in a muted group the user gets the toast and nothing is
        // sent.
        LogUtils.debug(TAG, "sendSmallVideoMsg:" + "videoPath= " + videoPath + " ,imagePath=" + imagePath + ",videoDuration=" + videoDuration);
        if (!checkCanSend()) {
            return;
        }
        // An empty path is dropped with only a log line.
        if (TextUtils.isEmpty(videoPath)) {
            LogUtils.debug(TAG, "sendSmallVideoMsg:videoPath is null>error!");
            return;
        }
        // With no presenter nothing is sent and the caller is not told.
        if (chatPresenter != null) {
            // The level is resolved for the "mov" type; a resolved level of 1 also sets the burn
            // flag passed beside it.
            int currThisMode = ChatMsg.getActualLevel(isGroupChat(), remoteCode, chatMode, "mov");
            // The burn flag is 1 only when the resolved level is 1. The level itself is passed
            // through adjustLevelForGroupSize.
            chatPresenter.sendSmallVideoMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, currThisMode == 1 ? 1 : 0, adjustLevelForGroupSize(currThisMode), videoPath, imagePath, videoDuration, true, needDelFile);
        }
    }

    /**
     * 标记已阅标记.
     *
     * @param msgIdList msgId集合.
     * @param userCode  阅读人的code
     */
    private void markReadFromList(List<String> msgIdList, String userCode) {
        // For each read id, finds the message in the shared list, marks it read and, for troop
        // messages, flags the reader's burn-read entry, then redraws only that row.
        LogUtils.debug(TAG, "markReadFromList");
        // Returns at once on a null or empty id list, so a read event without ids changes nothing.
        if (msgIdList == null || msgIdList.size() == 0) {
            LogUtils.debug(TAG, "markReadFromList msgIdList为空");
            return;
        }
        // The shared list also backs the adapter, so a position found here is the row to redraw.
        List<ChatMsg> histroyChatMsgList = ChatSettingsManager.getInstance().getMsgList();
        if (histroyChatMsgList == null || histroyChatMsgList.size() == 0) {
            LogUtils.debug(TAG, "markReadFromList histroyChatMsgList为空");
            return;
        }
        // Empty ids are skipped and ids not present in the list are logged, so one bad id does not
        // stop the rest of the batch.
        for (String msgId : msgIdList) {
            if (TextUtils.isEmpty(msgId)) {
                LogUtils.debug(TAG, "markReadFromList msgId为空");
                continue;
            }
            int index = -1;
            // Searching from the newest row means that if an id appears twice, the later copy is
            // the one marked.
            for (int i = histroyChatMsgList.size() - 1; i >= 0; i--) {// 从最后一条找起
                if (msgId.equals(histroyChatMsgList.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                ChatMsg chatMsg = histroyChatMsgList.get(index);
                if (chatMsg != null) {
                    // The row is marked read even when it is not a troop message; only the
                    // burn-read entries depend on that test.
                    chatMsg.setMarkRead(true);
                    // 如果是阅后即焚的，则需要更新阅后即焚的记录
                    if (ChatMsg.isTroopMsg(chatMsg)) {
                        // A troop message with no burn-read list keeps only the markRead flag.
                        List<ChatMsg.Body.BurnRead> burnReadList = chatMsg.getBody().getBurnReadList();
                        if (burnReadList == null || burnReadList.size() == 0) {
                            LogUtils.debug(TAG, "markReadFromList burnReadList为空");
                        } else {// userCode比较，第一条相同的设置为已阅
                        // Stops at the first entry whose code equals userCode; an empty userCode
                        // matches no entry.
                        for (ChatMsg.Body.BurnRead burnRead : burnReadList) {
                            String code = burnRead.getCode();
                            if (!TextUtils.isEmpty(userCode) && userCode.equals(code)) {
                                burnRead.setRead(true);
                                break;
                            }
                        }
                        }
                    }
                    // A single-row notify, so scroll position and other rows stay untouched.
                    chatAdapter.notifyItem(index);
                } else {
                    LogUtils.debug(TAG, "markReadFromList chatMsg为空");
                }
            } else {
                LogUtils.debug(TAG, "markReadFromList:not found chatmsg in list>warn!");
            }
        }
    }

    /**
     * 加载聊天记录.
     *
     * @param isRefresh    是否刷新
     * @param needFirstReq 是否为第一次请求
     */
    private void loadChatMsg(boolean isRefresh, boolean needFirstReq) {
        // Page size is fixed at 50. Callers differ only in the two flags: loadHistoryMsg(true)
        // passes true and true, a pull-to-refresh passes false and true, and the unread module's
        // scroll-down passes false and false.
        historyPresenter.loadHistory(isGroupChat(), remoteCode, 50, isRefresh, needFirstReq);
    }

    /**
     * Built on first use and kept, so every save-to-drive action shares one presenter whose
     * callbacks drive the progress dialog.
     */
    private MediaSavePresenter getProgressPresenter() {
        if (progressPresenter == null) {
            progressPresenter = new MediaSavePresenter(new MediaSavePresenter.ProgressCallback() {
                @Override
                public void onSaveFail(String msg) {
                    dismissProgressDialog();
                }

                @Override
                public void onSaveSuccess() {
                    dismissProgressDialog();
                }

                @Override
                public void onShowProgress(String message) {
                    showProgressDialog(message);
                }
            });
        }
        return progressPresenter;
    }

    /**
     * Runs in onCreate before readIntentExtras and initChatPage, because both of those paths call
     * into these presenters.
     */
    private void initPresenters() {
        chatPresenter = new BurnMsgPresenter(this);
        historyPresenter = new HistoryMsgPresenter(this);
    }

    /**
     * Every touch on the activity is passed to the input fragment; the null check covers touches
     * that arrive before the fragment exists.
     */
    private void initTouchListener() {
        registerMyTouchListener(new BaseActivity.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (null != bottomInputFragment) {
                    bottomInputFragment.onActivityTouch();
                }
            }
        });
    }

    /**
     * initPlaceholder does nothing; the three checks then hand the video-call, calendar and email
     * menu keys to the fragment when those features are off.
     */
    private void initChatData() {
        initPlaceholder();
        hideVideoCallEntry();
        hideCalendarEventEntry();
        hideEmailEntry();
    }

    //获取聊天室的状态、草稿和未读数.
    private void requestChatRoomStatus() {
        // Without a room code no request is made, so status, draft and unread count keep their
        // current values.
        if (StringUtils.isEmpty(remoteCode)) {
            LogUtils.error(TAG, "requestChatRoomStatus mRemoteCode->error!!!");
            return;
        }
        // The presenter answers through three separate callbacks, which can arrive in any order
        // relative to the history load.
        chatPresenter.requestChatRoomStatus(remoteCode, new ChatRoomStatusCallback() {
            @Override
            public void onRoomStatusResult(int rstRoomStatus) {
                // Stored before updateRoomStatusUi, which reads the field rather than the
                // argument.
                roomStatus = rstRoomStatus;
                updateRoomStatusUi();
            }

            @Override
            public void onDraftResult(String draft) {
                LogUtils.debug(TAG, "initDraft");
                // A stored draft is put back with the cursor after its last character, so a draft
                // of "hello" leaves the cursor at 5; for group type 2 the keyboard panel is not
                // reset first.
                if (!StringUtils.isEmpty(draft)) {
                    if (2 != groupType && bottomInputFragment != null) {
                        bottomInputFragment.resetKeyboardPanel();
                    }
                    bottomInputFragment.setInputText(draft);
                    bottomInputFragment.setInputCursor(draft.length());
                } else {
                    // An empty or null draft only resets the keyboard panel and leaves the input
                    // text as it is.
                    bottomInputFragment.resetKeyboardPanel();
                }
            }

            @Override
            public void onUnreadNumResult(int unread) {
                LogUtils.debug(TAG, "initUnreadNum:unreadNum=" + unread);
                // When the screen was opened on a search result, that jump takes precedence, so
                // this unread count is dropped and searchMsg is cleared; after that, any later
                // unread result is shown.
                if (null == searchMsg) {
                    initUnreadNumModule();
                    setUnreadNum(unread);
                } else {
                    searchMsg = null;
                    LogUtils.debug(TAG, "initUnreadNum:load search data!");
                }
            }
        });
    }


    /**
     * 刷新当前界面的聊天模式显示.
     */
    private void updateRoomStatusUi() {
        // The switch button is set up from roomStatus before the subclass hook adjustChatMode gets
        // the same value.
        bottomInputFragment.initSwitchLevelButton(roomStatus);
        adjustChatMode(roomStatus);
    }

    /**
     * Created on the first URL click only; the presenter is built with a null callback.
     */
    private void initUrlPresenter() {
        if (urlPresenter == null) {
            urlPresenter = new ChatBizPresenter(null);
        }
    }

    /**
     * 解析前一个页面传入的intent.
     */
    private void readIntentExtras() {
        // Every extra is read again on each call, so on a new intent a missing key overwrites the
        // old value, for example leaving searchMsg null and groupType 0.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            remoteCode = extras.getString("remote_code");
            remoteName = extras.getString("chat_display_name");
            conference = extras.getString("conference");
            conferenceId = extras.getString("conference_ID");
            notifyConference = extras.getBoolean("notify_is_conference");
            answerConf = extras.getBoolean("answer_conf");
            groupType = extras.getInt("group_type");
            searchMsg = (TfsMsg) extras.getSerializable("search_msg");
        }
        LogUtils.debug(TAG, "mRemoteCode=" + remoteCode + "-->mRemoteName=" + remoteName + "-->mConference=" + conference + "-->isNofifyConference=" + notifyConference + "-->mGroupType=" + groupType);
        // onInitExtra is a hook that subclasses fill; here it runs only when answer_conf is true.
        if (answerConf) {
            onInitExtra();
        }
    }

    /**
     * 是否群组.
     *
     * @return true：是群组;false:不是群组.
     */
    public abstract boolean isGroupChat();

    /**
     * 显示标题.
     */
    protected abstract void initTitle();

    /**
     * 是否静默状态.
     *
     * @return true：被禁言;false:没有被禁言.
     */
    public abstract boolean isGroupMuted();

    /**
     * 是否能发送消息.
     *
     * @return true：能发送;false:不能发送.
     */
    public abstract boolean canSendMsg();

    /**
     * 是否有右边的布局.
     *
     * @return true：有右边布局;false:没有右边布局.
     */
    public abstract boolean hasRightLayout();

    /**
     * 初始化底部的输入区域.
     */
    private void initBottomInputFragment() {
        // A fresh fragment is made on every call, so onNewIntent gets one bound to the new room;
        // the bundle carries the room, the group flag and type, and whether to offer the
        // conference menu.
        bottomInputFragment = new BottomInputContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_group", isGroupChat());
        bundle.putString("remote_code", remoteCode);
        bundle.putString("remote_name", remoteName);
        boolean shouldShowConferenceMenu = shouldShowConferenceMenu();
        bundle.putBoolean("is_show_create_conference_on_function_menu", shouldShowConferenceMenu);
        bundle.putInt("group_type", groupType);
        bottomInputFragment.setArguments(bundle);
        // The anchor must be set before commit, because the fragment is attached when the
        // transaction runs.
        bottomInputFragment.setAnchorView(contentLayout);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_bottom_input_container, bottomInputFragment);
        // Adding to the back stack means a system back press can pop the fragment; clickBack
        // handles the title bar's back button separately.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * 会议选项菜单按钮的显示与隐藏逻辑，默认不显示.
     *
     * @return true：显示在功能菜单上;false:不显示.
     */
    public boolean shouldShowConferenceMenu() {
        // Base rooms never offer the conference item; a subclass overrides this to turn it on.
        return false;
    }

    private void initPlaceholder() {

    }

    /**
     * 日历是否打开.
     *
     * @return true：打开;false:不打开.
     */
    public boolean isCalendarEnabled() {
        // Follows the department setting only.
        return DeptManager.getInstance().isCalendarEnabled();
    }

    /**
     * 邮箱是否打开.
     *
     * @return true:打开;false:不打开.
     */
    public boolean isEmailEnabled() {
        // Both the department flag and a bound mail account matching the user's email are needed;
        // see isEmailAccountBound.
        return DeptManager.getInstance().isEmailEnabled() && isEmailAccountBound();
    }

    /**
     * 视频电话是否打开.
     *
     * @return true:打开;false:不打开.
     */
    public boolean isVideoCallEnabled() {
        // Always false here, so initChatData always hides the video-call entry unless a subclass
        // overrides this.
        return false;
    }

    //隐藏日历入口.
    private void hideCalendarEventEntry() {
        // Nothing is done before the fragment exists, so this only takes effect once initChatPage
        // has run.
        if (!isCalendarEnabled()) {
            if (null != bottomInputFragment) {
                bottomInputFragment.setFunctionMenuText("calendar_event");
            }
        }
    }

    //隐藏邮箱入口.
    private void hideEmailEntry() {
        if (!isEmailEnabled()) {
            if (null != bottomInputFragment) {
                bottomInputFragment.setFunctionMenuText("email");
            }
        }
    }

    //隐藏视频通话入口.
    private void hideVideoCallEntry() {
        if (!isVideoCallEnabled()) {
            if (null != bottomInputFragment) {
                bottomInputFragment.setFunctionMenuText("video_call");
            }
        }
    }

    //点击标题的处理，子类按需重写.
    protected void onTitleClick() {
    }

    /**
     * 获取聊天室状态并初始化入口和触摸监听.
     */
    public void initChatRoom() {
        // Status and draft are requested first; the menu entries are then hidden and the touch
        // forwarding registered. This is public and is not called from this class's own lifecycle,
        // so a subclass must call it after the fragment exists.
        requestChatRoomStatus();
        initChatData();
        initTouchListener();
    }

    //绑定标题点击事件.
    private void bindTitleClick() {
        // The title text view comes from the base activity; onTitleClick is empty here and meant
        // for subclasses.
        mMidTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
    }

    private void loadInitialMessages() {
        // Without a search result the newest page is loaded; with one, a page of 50 is loaded
        // around the search result's time and shown through showHistoryAtIndex.
        if (null == searchMsg) {
            loadHistoryMsg(true);
        } else {
            historyPresenter.loadHistoryByTime(isGroupChat(), remoteCode, 50, searchMsg.getTime());
        }
    }

    /**
     * 刷新未读数.
     *
     * @param count 未读数
     */
    public void setUnreadNum(int count) {
        // Assumes initUnreadNumModule has run; the room-status callback calls that just before
        // this.
        unReadNumModule.setUnreadNum(count);
    }

    /**
     * 初始化未读数模块.
     */
    public void initUnreadNumModule() {
        // Only the first call builds the module and its listener; releaseResources sets the field
        // to null so a new room builds a fresh one.
        if (unReadNumModule == null) {
            unReadNumModule = new UnreadNumModule(this);
            unReadNumModule.setListener(new UnreadNumModule.OnUnreadActionListener() {
                @Override
                public void onScrollDown() {
                    LogUtils.debug(TAG, "mUnReadNumModule:onScrollDown!");
                    // Scrolling down while browsing older rows loads the next newer page, with
                    // isRefresh false so showLoadMoreHistory reports the count back to the module.
                    loadChatMsg(false, false);
                }

                @Override
                public void onClickAndScrollToTop(final int index) {
                    LogUtils.debug(TAG, "mUnReadNumModule:onClickAndScrollToTop:index=" + index);
                    // Posted so the scroll runs after the current frame's work; it brings row
                    // index to the top with offset 0 over 5 milliseconds.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(index, 0, 5);
                        }
                    });
                }

                @Override
                public void onClickAndJumpMultiPage(int unReadNum) {
                    LogUtils.debug(TAG, "mUnReadNumModule:onClickAndJumpMultiPage->unReadNum=" + unReadNum);
                    if (historyPresenter != null) {
                        // When the unread rows span more than one page, history is loaded by
                        // unread count and shown by showHistoryMsgsJumpToUnread.
                        historyPresenter.loadHistoryByUnread(isGroupChat(), remoteCode, 50, unReadNum);
                    }
                }
            });
        }
    }

    //截屏监听.
    private void initScreenShotObserver() {
        // Each new screenshot path is checked against canSendMsg and shouldSendScreenShot; a
        // notice then goes to the room with a receiver list holding only the current user's code.
        screenShotObserver = new ScreenShotObserver(this, new ScreenShotCallback() {
            @Override
            public void onScreenShot(String updatedPath) {
                LogUtils.debug("ScreenShotObserver", "screenShotToken path=" + updatedPath);
                if (!canSendMsg()) {
                    LogUtils.debug(TAG, "initScreenShotHandler can not send msg>warn!");
                    return;
                }
                if (shouldSendScreenShot(updatedPath)) {
                    List<String> receiverList = new ArrayList<>();
                    receiverList.add(SessionConfig.getCurrentUserCode(VanishApplication.getAppContext()));
                    chatPresenter.sendScreenShotMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, true, receiverList);
                } else {
                    LogUtils.debug(TAG, "initScreenShotHandler screenShotToken no need to send screenshot msg>warn!");
                }
            }
        });
    }

    /**
     * Loads whatever background is stored for this room; ensureChatBackground makes sure the
     * module exists first.
     */
    private void initChatBackground() {
        ensureChatBackground();
        chatBackgroundModule.loadBackground();
    }

    /**
     * 聊天背景模块为空时创建.
     */
    private void ensureChatBackground() {
        // The module is bound to the room code and group flag at creation, so releaseResources
        // must clear it before a room change.
        if (chatBackgroundModule == null) {
            chatBackgroundModule = new ChatBackgroundModule(ChatActivity.this, remoteCode, isGroupChat(), backgroundImage);
        }
    }

    /**
     * 聊天页面滚动到底部处理.
     */
    private void scrollToBottom() {
        // While the user is browsing older pages, the bottom is not in the loaded list, so the
        // module is reset and the newest page is reloaded; showHistoryMsgs then scrolls down
        // itself.
        LogUtils.debug(TAG, "listviewzMoveEnd");
        if (unReadNumModule != null && unReadNumModule.isBrowsingOldMsgs()) {
            unReadNumModule.reset();
            loadHistoryMsg(true);
            return;
        }
        if (listView != null && chatAdapter != null) {
            // The count is one past the last row index; since a count is never negative the check
            // always passes when an adapter exists.
            int endPos = chatAdapter.getCount();
            if (endPos >= 0) {
                listView.setSelection(endPos);
            }
        }
    }

    /**
     * Stops playback in the message core; AudioPlayer is stopped separately by callers such as
     * releaseResources.
     */
    private void stopAllPlayback() {
        MessageCoreManager.getInstance().stopPlay();
    }


    /**
     * 检查群是否能发言.
     *
     * @return true:能发言;false:不能发言.
     */
    private boolean checkCanSend() {
        // Only the mute state is checked here; canSendMsg is a separate rule used for screenshots.
        if (isGroupMuted()) {
            ToastUtils.show(getString(R.string.group_mute_send_msg_tip));
            return false;
        }
        return true;
    }

    /**
     * 邮箱账号是否绑定.
     *
     * @return 邮箱账号是否绑定true：绑定，false：没有绑定
     */
    private boolean isEmailAccountBound() {
        // A missing user counts as bind status 0. The account is bound only when the bind status
        // says so and the stored mail account's user name equals the user's email; a null stored
        // name gives false.
        User user = UserManager.getInstance().getCurrentUser();
        if (User.isBindEmail(user == null ? 0 : user.getBindstatus())) {
            MailAccount mailAccount = EmailAccountUtils.getMailAccount(VanishApplication.getAppContext());
            if (mailAccount == null) {
                return false;
            }
            if (mailAccount.getUserName() != null && mailAccount.getUserName().equals(UserManager.getInstance().getEmail())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 设置是否屏蔽截屏消息.
     *
     * @param disable true:屏蔽
     */
    protected void setScreenShotDisabled(boolean disable) {
        // Only changes the flag; it does not start or stop the observer.
        isScreenShotDisabled = disable;
    }

    /**
     * Enabling starts listening only while the screen is resumed; disabling stops the observer but
     * keeps it, so it can start again.
     */
    protected void setScreenShotEnabled(boolean enable) {
        if (enable) {
            if (isResumed) {
                startScreenShotListen();
            }
        } else {
            if (null != screenShotObserver) {
                screenShotObserver.stop();
            }
        }
    }

    /**
     * Both conditions are needed; with isScreenShotActive false this does nothing even when the
     * observer exists.
     */
    protected void startScreenShotListen() {
        if (screenShotObserver != null && isScreenShotActive) {
            screenShotObserver.start();
        }
    }

    /**
     * The first back press closes an open input panel and keeps the page; a press with no panel
     * open finishes the activity. The keyboard flag is cleared in both cases.
     */
    @Override
    protected void clickBack() {
        bottomInputFragment.setKeyboardOpen(false);
        boolean isInputPanelShown = bottomInputFragment.isPanelShowing();
        bottomInputFragment.hideKeyboardPanel();
        if (isInputPanelShown) { // 先收起面板，不结束页面
            LogUtils.debug(TAG, "hide panel frist before finish page>warn!");
        } else {
            LogUtils.debug(TAG, "没键盘");
            finishActivity();
        }
    }

    /**
     * 保存草稿.
     */
    private void saveDraftToDb() {
        // The text is read on the main thread; the room code, name and type are copied into finals
        // so the background task writes the room that was open at pause time.
        if (bottomInputFragment != null) {
            draftText = bottomInputFragment.getInputText();
        }
        final String roomCode = remoteCode;
        final String roomName = remoteName;
        final int roomType = groupType;
        // The database work runs on Bolts' background executor, so onPause does not block; the
        // chat list learns of the change through RefreshRecentMsgEvent.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                GroupNameBiz groupNameBiz = DatabaseManager.getBiz(GroupNameBiz.class);
                RecentMsg recentMsg = groupNameBiz.getRecentMsg(roomCode);
                // A room with no entry in the chat list gets one only for a draft.
                if (recentMsg == null && StringUtils.isEmpty(draftText)) {
                    return null;
                }
                // setChatDraft writes the current fields, and the next three lines then write the
                // captured values over them.
                recentMsg = setChatDraft(recentMsg);
                recentMsg.setChatroomId(roomCode);
                recentMsg.setChatroomName(roomName);
                recentMsg.setChatroomType(roomType);
                setCompositeState(recentMsg);
                // Saved first, then updated by room code, then the recent list is told to refresh.
                groupNameBiz.saveRecentMsg(recentMsg);
                groupNameBiz.updateByCode(roomCode);
                EventBus.getDefault().post(new RefreshRecentMsgEvent());
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Writes the code from getCompositeStateCode onto the record; for example a burn-mode room
     * stores 2.
     */
    private void setCompositeState(RecentMsg recentMsg) {
        if (recentMsg != null) {
            recentMsg.getCompositeState();
        }
        recentMsg.setCompositeState(getCompositeStateCode());
    }

    /**
     * 聊天撤回的逻辑.
     *
     * @param chatMsg       chatMsg
     * @param needNotifyAll 是否需要全局更新
     */
    private void withdrawMsgFromList(ChatMsg chatMsg, boolean needNotifyAll) {
        // A null message is ignored with a log line.
        LogUtils.debug(TAG, "withdrawFromList");
        if (chatMsg == null) {
            LogUtils.debug(TAG, "withdrawFromList chatMsg为空");
            return;
        }
        // 停止正在播放的消息
        if (chatAdapter != null) {
            // Audio playing for the withdrawn message is stopped before its row changes.
            ChatMsg chatMsgPlay = chatAdapter.getPlayingMsg();
            if (!TextUtils.isEmpty(chatMsg.getId()) && chatMsgPlay != null && chatMsg.getId().equals(chatMsgPlay.getId())) {
                chatAdapter.stopPlaying(false);
            }
        }
        // If the gallery preview is showing this message, ClearGalleryEvent asks it to close.
        String oldId = GalleryUrlActivity.getCurrentChatMsg();
        if (!TextUtils.isEmpty(oldId) && oldId.equals(chatMsg.getId())) {
            LogUtils.debug(TAG, "对方撤回了消息，关闭GalleryUrlActivity预览页面");
            EventBus.getDefault().post(new ClearGalleryEvent());
        }
        // The withdrawn copy replaces the row in place, and updateChatMsg appends it when the row
        // is not found; the pending send or download task for that id is then removed.
        updateChatMsg(chatMsg, needNotifyAll);
        MessageCoreManager.getInstance().removeTask(chatMsg.getId(), true);
    }

    @Override
    public void onMsgResend(ChatMsg chatMsg) {
        // The mute check runs before the null check, so in a muted group a resend shows the toast
        // even for a null message.
        if (!checkCanSend()) {
            return;
        }
        LogUtils.debug(TAG, "onReSend");
        if (chatMsg == null) {
            LogUtils.debug(TAG, "onReSend 参数chatMsg为空");
            return;
        }
        chatPresenter.resendMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, chatMsg, true);
    }

    /**
     * 需要重新加载且历史已加载完时重新加载.
     */
    protected void reloadIfPending() {
        // Both flags are cleared before reloading; the reload's showHistoryMsgs sets
        // isHistoryLoaded again and calls this once more, but needReloadFlag is then false, so it
        // does not loop.
        if (needReloadFlag && isHistoryLoaded) {
            needReloadFlag = false;
            isHistoryLoaded = false;
            loadHistoryMsg(true);
        }
    }

    @Override
    protected void onResume() {
        // Registers this room as the current message chat with CallNotifier.
        super.onResume();
        isResumed = true;
        CallNotifier.setCurrentChat("type_message", remoteCode);
    }

    @Override
    protected void onPause() {
        // The draft is saved on every pause, including before finish, and playback is paused so
        // audio does not continue in the background.
        super.onPause();
        saveDraftToDb();
        isResumed = false;
        if (chatAdapter != null) {
            chatAdapter.pausePlay();
            AudioPlayer.stopAll();
        }
    }

    /**
     * 录音面板是否显示.
     *
     * @return true:显示;false:不显示.
     */
    public boolean isRecordPanelShown() {
        // Panel index 0 is the record panel, 1 the emoji panel and 2 the function panel; the hide
        // methods below use the same indexes.
        return bottomInputFragment.isPanelShown(0);
    }

    /**
     * 表情面板是否显示.
     *
     * @return true:显示;false:不显示.
     */
    public boolean isEmojiPanelShown() {
        return bottomInputFragment.isPanelShown(1);
    }

    /**
     * 功能面板是否显示.
     *
     * @return true:显示;false:不显示.
     */
    public boolean isFunctionPanelShown() {
        return bottomInputFragment.isPanelShown(2);
    }

    @Override
    public void onClick(View v) {
        // While there is no adapter or select mode is on, only the back, forward and delete
        // buttons are handled and every other click is dropped; otherwise the base activity
        // handles the click.
        int id = v.getId();
        if (chatAdapter == null || chatAdapter.isSelectMode()) {
            if (id == R.id.leftLayout) {
                if (chatAdapter != null && chatAdapter.isSelectMode()) {
                    cancelSelectMode();
                }
            } else if (id == R.id.select_forward) {
                clickSelectBottomBar("transpond");
            } else if (id == R.id.select_delete) {
                clickSelectBottomBar("delete");
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 用户被移除群聊
     */
    protected void onUserDeleted() {
        // Disables the input bar with the removed-user text, hides both header parts and tells the
        // adapter; this does not undo itself.
        bottomInputFragment.setInputBarEnabled(false, R.string.chat_room_user_deleted_in_input);
        setRightLeftLayoutVisible(View.INVISIBLE);
        setRightLayoutVisible(View.INVISIBLE);
        chatAdapter.setUserDeleted(true);
    }

    /**
     * Hook with no body here; setChatroomSendEnable calls it with the new enabled state.
     */
    protected void onKeyboardToggle(boolean msg) {

    }

    @Override
    public void showHistoryMsgs(List<ChatMsg> chatMsgList) {
        // Replaces the whole shared list, builds or refreshes the adapter, attaches the unread
        // module, scrolls to the newest row and then runs any reload that was deferred while this
        // page loaded.
        LogUtils.debug(TAG, "showHistoryChatMsg");
        if (pullRefreshLayout != null) {
            pullRefreshLayout.refreshComplete();
        }
        ChatSettingsManager.getInstance().setMsgList(chatMsgList);
        initAdapter(ChatSettingsManager.getInstance().getMsgList());
        // Posted so the module is created and attached after this callback has returned and the
        // adapter is set on the list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initUnreadNumModule();
                unReadNumModule.attach(listView);
            }
        });
        scrollToBottom();
        isHistoryLoaded = true;
        reloadIfPending();
    }

    @Override
    public void showHistoryAtIndex(List<ChatMsg> chatMsgList, int index) {
        LogUtils.debug(TAG, "showHistoryChatMsg");
        if (pullRefreshLayout != null) {
            pullRefreshLayout.refreshComplete();
        }
        ChatSettingsManager.getInstance().setMsgList(chatMsgList);
        initAdapter(ChatSettingsManager.getInstance().getMsgList());
        listView.setSelection(index);
        // The jump mode of the unread module is attached only for a full page of 50 or more rows;
        // for example a page of 30 rows attaches nothing.
        if (chatMsgList.size() >= 50) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initUnreadNumModule();
                    unReadNumModule.attachForJump(listView);
                }
            });
        }
    }

    @Override
    public void showHistoryMsgsJumpToUnread(List<ChatMsg> chatMsgList) {
        if (pullRefreshLayout != null) {
            pullRefreshLayout.refreshComplete();
        }
        LogUtils.debug(TAG, "showHistoryChatMsgClickJumpToUnreadNum");
        if (chatMsgList != null && chatMsgList.size() > 0) {
            ChatSettingsManager.getInstance().setMsgList(chatMsgList);
            if (chatAdapter != null) {
                // Refreshes without initAdapter, so this expects the adapter from an earlier page;
                // the list then scrolls to row 0 over 30 milliseconds.
                chatAdapter.notifyDataSetChanged();
                listView.smoothScrollToPositionFromTop(0, 0, 30);
            }
        }
    }

    /**
     * The flag is passed as isRefresh, and the request is always marked as a first request.
     */
    private void loadHistoryMsg(boolean isMatchPageCont) {
        loadChatMsg(isMatchPageCont, true);
    }

    @Override
    public void showLoadMoreHistory(List<ChatMsg> chatMsgList, boolean isRefresh) {
        if (pullRefreshLayout != null) {
            pullRefreshLayout.refreshComplete();
        }
        int size = chatMsgList == null ? 0 : chatMsgList.size();
        if (!isRefresh && unReadNumModule != null) {
            unReadNumModule.onLoadMoreFinish(size);
        }
        LogUtils.debug(TAG, "showHistoryChatMsgLoadMore");
        if (size > 0) {
            // The page is added in the manner given by isRefresh and the module's loaded count
            // grows by the page size.
            ChatSettingsManager.getInstance().addMsgList(chatMsgList, isRefresh);
            if (unReadNumModule != null) {
                unReadNumModule.addLoadedCount(chatMsgList.size());
            }
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
                // After a refresh load the list selects the page's last row; a 20-row page selects
                // row 19.
                if (isRefresh) {
                    listView.setSelection(chatMsgList.size() - 1);
                }
            }
        }
    }

    /**
     * 初始化adapter，已存在时刷新.
     *
     * @param histroyChatMsgList 聊天记录
     */
    private void initAdapter(List<ChatMsg> histroyChatMsgList) {
        // The first call creates the adapter on this list and registers this activity for every
        // message callback; later calls only refresh the adapter.
        if (null == chatAdapter) {
            chatAdapter = new MessageListAdapter(ChatActivity.this, isGroupChat(), listView, histroyChatMsgList);
            chatAdapter.setOnMsgAvatarClickListener(this);
            chatAdapter.setOnMsgItemClickListener(this);
            chatAdapter.setOnMsgResendListener(this);
            chatAdapter.setOnMsgUrlClickListener(this);
            chatAdapter.setOnMsgItemLongClickListener(this);
            chatAdapter.setOnMsgDoubleClickListener(this);
            chatAdapter.setOnMsgMenuListener(this);
            chatAdapter.setOnMsgSelectListener(this);
            listView.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public void deleteChatMsg(ChatMsg chatMsg) {
        // Stops audio if this message is playing and removes its task even when the row is not in
        // the list; the row, if found, is then removed and the whole list redrawn.
        LogUtils.debug(TAG, "deleteChatMsg");
        if (chatMsg == null) {
            LogUtils.debug(TAG, "deleteChatMsg 参数为空 chatMsg=null");
            return;
        }
        String msgId = chatMsg.getId();
        if (TextUtils.isEmpty(msgId)) {
            LogUtils.debug(TAG, "deleteChatMsg msgId为空");
            return;
        }
        if (chatAdapter != null && chatAdapter.getPlayingMsg() != null && msgId.equals(chatAdapter.getPlayingMsg().getId())) {
            chatAdapter.stopPlaying(false);
        }
        // The task is removed before the list checks, so an empty list still clears the pending
        // task for this id.
        MessageCoreManager.getInstance().removeTask(chatMsg.getId(), true);
        List<ChatMsg> histroyChatMsgList = ChatSettingsManager.getInstance().getMsgList();
        if (histroyChatMsgList == null || histroyChatMsgList.size() == 0) {
            LogUtils.debug(TAG, "deleteChatMsg histroyChatMsgList为空");
            return;
        }
        int index = -1;
        // As in markReadFromList, the newest matching row is the one removed.
        for (int i = histroyChatMsgList.size() - 1; i >= 0; i--) {// 从最后一条找起
            if (msgId.equals(histroyChatMsgList.get(i).getId())) {
                index = i;
                break;
            }
        }
        // The bound check reads the list again; an index of -1 fails it and nothing is removed.
        if (index >= 0 && index < ChatSettingsManager.getInstance().getMsgList().size()) {
            ChatSettingsManager.getInstance().removeMsg(index);
            chatAdapter.notifyDataSetChanged();
        }
    }

    public void addChatMsgToListView(ChatMsg chatMsg) {
        // A null message is ignored with a log line.
        LogUtils.debug(TAG, "addChatMsgToListView");
        if (chatMsg == null) {
            LogUtils.debug(TAG, "addChatMsgToListView 参数为空");
            return;
        }
        // The expiry flag is set before the row is added, so the first draw already shows it.
        checkMsgExpired(chatMsg);
        // Read before the row is added: whether the room shows its newest row.
        boolean showsNewest = listView.getLastVisiblePosition() >= listView.getCount() - 1;
        // addMsg returns -1 when it does not add the message, and the adapter is then not
        // refreshed.
        int addIndex = ChatSettingsManager.getInstance().addMsg(chatMsg);
        LogUtils.debug(TAG, "addChatMsgToListView addIndex=" + addIndex);
        if (addIndex != -1 && chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        // The scroll is posted so it runs after the adapter change is laid out. It is skipped
        // while this message is playing audio. An own message sent here (user agent 2) always
        // scrolls; a received one only while the room shows its newest row, so a room scrolled up
        // to older rows stays where it is.
        boolean isComing = ChatMsg.isComingMessage(UserManager.getInstance().getUserCode(), chatMsg);
        if (chatAdapter != null && !chatAdapter.isAudioPlaying(chatMsg) && (isComing ? showsNewest : chatMsg.getUa() == 2)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            });
        }
    }

    public void updateChatMsg(ChatMsg chatMsg, boolean needNotifyAll) {
        // Replaces the newest row with this id and redraws either every row or just that one.
        LogUtils.debug(TAG, "updateChatMsg:");
        if (chatMsg == null) {
            LogUtils.error(TAG, "updateChatMsg:参数为空 chatMsg=null");
            return;
        }
        String msgId = chatMsg.getId();
        if (TextUtils.isEmpty(msgId)) {
            LogUtils.error(TAG, "updateChatMsg:msgId为空");
            return;
        }
        List<ChatMsg> histroyChatMsgList = ChatSettingsManager.getInstance().getMsgList();
        // An empty list returns here without adding the message, unlike the not-found case below.
        if (histroyChatMsgList == null || histroyChatMsgList.size() == 0) {
            LogUtils.error(TAG, "updateChatMsg:notifyOneItem historyChatMsgList为空");
            return;
        }
        int index = -1;
        for (int i = histroyChatMsgList.size() - 1; i >= 0; i--) {// 从最后一条找起
            if (msgId.equals(histroyChatMsgList.get(i).getId())) {
                index = i;
                break;
            }
        }
        // The bound check guards against the list changing between the search and the replace.
        if (index >= 0 && index < ChatSettingsManager.getInstance().getMsgList().size()) {
            ChatSettingsManager.getInstance().replaceMsg(index, chatMsg);
            LogUtils.error(TAG, "updateChatMsg:found it! index=" + index);
            if (needNotifyAll) {
                chatAdapter.notifyDataSetChanged();
            } else {
                chatAdapter.notifyItem(index);
            }
        } else {
            LogUtils.error(TAG, "updateChatMsg:not found!");
            // An update for a message not yet in the list appends it, so a status change can be
            // the first time a row appears.
            addChatMsgToListView(chatMsg);
        }
    }

    /**
     * Only message types that isNeedDealMsgExpired accepts are checked; the flag is set when the
     * message is old enough and is never cleared here.
     */
    private void checkMsgExpired(ChatMsg chatMsg) {
        if (chatMsg == null) {
            LogUtils.debug(TAG, "isMsgExpired 参数为空");
        } else {
            ChatMsg.Body body = chatMsg.getBody();
            if (null == body) {
                LogUtils.debug(TAG, "isMsgExpired body->error");
                return;
            }
            if (!ChatMsg.isNeedDealMsgExpired(body.getType(), body.getSubtype())) {
                return;
            }
            // 超过7天视为过期
            boolean isExpired = DateUtils.isExpired(chatMsg.getTime(), 604800000L);
            // An expired message's body is flagged and the message stays in the list.
            if (isExpired) {
                body.setMessageExpired(true);
            }
        }
    }

    /**
     * 语音采集完成回调.
     *
     * @param seconds  单位：秒
     * @param filePath 语音.
     */
    public void sendAudioMsg(float seconds, String filePath) {
        // A muted group shows a toast and drops the recording.
        if (!checkCanSend()) {
            return;
        }
        LogUtils.debug(TAG, "sendAudioMsg seconds=" + seconds + ",filePath=" + filePath);
        // The length in seconds is cut to a whole number, so 3.8 seconds is sent as 3.
        if (!TextUtils.isEmpty(filePath) && chatPresenter != null) {
            int currThisMode = ChatMsg.getActualLevel(isGroupChat(), remoteCode, chatMode, "audio");
            chatPresenter.sendAudioMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, currThisMode == 1 ? 1 : 0, adjustLevelForGroupSize(currThisMode), filePath, (int) seconds, true);
        }
    }

    /**
     * 群成员数超过最大加载数时，把模式1调整为模式3.
     *
     * @param currThisMode 当前模式
     * @return 调整后的模式
     */
    private int adjustLevelForGroupSize(int currThisMode) {
        // Only burn level 1 in a group above the cap is changed, to 3. For example a 120-member
        // group with a cap of 50 sends level 3; a single chat, or a user whose cap is
        // Integer.MAX_VALUE, keeps level 1.
        int result = currThisMode;
        if (currThisMode == 1 && isGroupChat() && groupMemberCount > getMaxLoadCount()) {
            result = 3;
        }
        return result;
    }

    /**
     * 图片消息发送.
     *
     * @param imagePath    照片本地路径.
     * @param imgSendMode  发送方式.
     * @param caculateOriginal 是否计算原图
     */
    public void sendImgMsg(String imagePath, int imgSendMode, boolean caculateOriginal) {
        // Mute check, then an empty path is dropped; the send mode and original-size flag come
        // from the caller.
        if (!checkCanSend()) {
            return;
        }
        LogUtils.debug(TAG, "sendImgMsg imagePath=" + imagePath + ",imgSendMode=" + imgSendMode);
        if (TextUtils.isEmpty(imagePath)) {
            LogUtils.debug(TAG, "sendImgMsg imagePath为空");
            return;
        }
        if (chatPresenter != null) {
            // As with the other senders, a resolved level of 1 sets the burn flag and the level
            // itself may be changed by adjustLevelForGroupSize.
            int currThisMode = ChatMsg.getActualLevel(isGroupChat(), remoteCode, chatMode, "img");
            chatPresenter.sendImgMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, currThisMode == 1 ? 1 : 0, adjustLevelForGroupSize(currThisMode), imagePath, imgSendMode, caculateOriginal, true);
        }
    }

    /**
     * 文件的消息发送.
     *
     * @param filePath 文件路径
     */
    private void sendFileMsg(String filePath) {
        // Files differ from the other senders: the burn flag is fixed at 0 and the resolved level
        // is passed without adjustLevelForGroupSize.
        if (!checkCanSend()) {
            return;
        }
        LogUtils.debug(TAG, "sendFileMsg filePath->" + filePath);
        if (chatPresenter != null) {
            int currThisMode = ChatMsg.getActualLevel(isGroupChat(), remoteCode, chatMode, "file");
            chatPresenter.sendFileMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, 0, currThisMode, filePath, true);
        }
    }

    /**
     * 文本的消息发送.
     */
    public void sendTxtMsg() {
        // A muted group keeps the typed text, since this returns before the input is read or
        // cleared.
        if (!checkCanSend()) {
            return;
        }
        LogUtils.debug(TAG, "sendTxtMsg");
        // Text that is empty after trimming shows a toast and clears the box; text with content is
        // sent as typed, untrimmed.
        if (StringUtils.isEmpty(bottomInputFragment.getInputText().trim())) {
            toast(R.string.toast_send_msg_empty);
            bottomInputFragment.setInputText("");
            return;
        }
        String txt = bottomInputFragment.getInputText();
        // The box is cleared before the send, so the text is gone from the input even if no
        // presenter exists.
        bottomInputFragment.setInputText("");
        if (chatPresenter != null) {
            int currThisMode = ChatMsg.getActualLevel(isGroupChat(), remoteCode, chatMode, "txt");
            int txtLen = txt.length();
            // Text over 1000 characters goes as a long-text message; 1000 characters or fewer goes
            // as normal text.
            if (txtLen > 1000) {
                chatPresenter.sendLongTxtMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, currThisMode == 1 ? 1 : 0, adjustLevelForGroupSize(currThisMode), txt, true);
            } else {
                chatPresenter.sendTxtMsg(remoteCode, remoteName, isGroupChat() ? remoteCode : null, currThisMode == 1 ? 1 : 0, adjustLevelForGroupSize(currThisMode), txt, true, false);
            }
        }
        // In single chats the typing notice is ended after sending.
        if (!isGroupChat()) {
            ChatDraftSender.getInstance().stopCompose(remoteCode, remoteName);
        }
    }

    @Override
    public void onUrlClick(String subType, String url) {
        // A second click within ClickUtils' fast-click window is dropped, so one URL is not opened
        // twice.
        if (!ClickUtils.isFastClick()) {
            LogUtils.debug(TAG, "OnUrlClick: click entry!");
            initUrlPresenter();
            urlPresenter.handleUrlClick(this, subType, url);
        } else {
            LogUtils.debug(TAG, "OnUrlClick: click:return!");
        }
    }

    @Override
    public void onItemClick() {
        // A tap on the list background closes the keyboard and all panels; a record panel stays
        // open while recording.
        LogUtils.debug(TAG, "onItemClick");
        bottomInputFragment.setKeyboardOpen(false);
        hideAllPanels();
    }

    /**
     * 弹框菜单是否可以展示.
     *
     * @return 是否展现弹框菜单
     */
    public boolean canShowPopupMenu() {
        // Base rooms allow the popup menu; the value is passed to each new popup.
        return true;
    }

    /**
     * 点击消息的回调.
     *
     * @param view    控件
     * @param chatMsg 消息
     */
    @Override
    public void onMsgClick(View view, ChatMsg chatMsg) {
        // When the keyboard is up, the first tap on a message only closes the keyboard; the menu
        // opens on the next tap.
        if (chatMsg != null) {
            if (bottomInputFragment.isKeyboardShown()) {
                bottomInputFragment.setKeyboardOpen(false);
                return;
            }
            showMsgPopup(view, chatMsg);
        }
    }

    @Override
    public void onMsgDoubleClick(View view, ChatMsg chatMsg, float transXRate) {
        LogUtils.debug(TAG, "onDoubleClick");
        if (chatMsg == null) {
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (null == body) {
            LogUtils.debug(TAG, "onDoubleClick body->error");
            return;
        }
        if ("longtxt".equals(body.getSubtype())) {
            ShowTextActivity.startWithText(this, TextFormatUtils.formatText(body.getContent()), body.getReplacedFilePath());
        } else {
            ShowTextActivity.startWithTrans(this, TextFormatUtils.formatText(body.getContent()), body.getTransResult(), body.isShowTrans(), transXRate);
        }
    }

    @Override
    public void onMsgCancel(ChatMsg chatMsg) {
        // Cancels the send by message id.
        chatPresenter.cancelSend(chatMsg.getId());
    }

    /**
     * 获得输入栏的模式图标.
     *
     * @return 图标布局
     */
    public int[] getInputBarIcons() {
        // Three cases for groups. Over the cap: two icons, general and burn. Above 50 but not over
        // the cap, which only happens with the large-group limit on and an unlimited user: three
        // icons. Otherwise: receipt and burn. getModeLabels repeats this branch for branch and in
        // the same order, so the two must change together.
        if (isGroupChat()) {
            if (groupMemberCount > getMaxLoadCount()) {
                // Burn status puts the burn icon first; any other status puts the general icon
                // first.
                if (2 == roomStatus) {
                    return getBurnGeneralIcons();
                }
                return getGeneralBurnIcons();
            } else if (EditionConfig.isLargeGroupLimitEnabled() && groupMemberCount > 50) {
                // In the three-icon case, status 2 leads with burn and status 3 with receipt; any
                // other status leads with general.
                if (2 == roomStatus) {
                    return new int[]{R.drawable.butn_inputbar_snap_snapon, R.drawable.butn_inputbar_general, R.drawable.butn_inputbar_receipt};
                }
                if (3 == roomStatus) {
                    return new int[]{R.drawable.butn_inputbar_receipt, R.drawable.butn_inputbar_general, R.drawable.butn_inputbar_snap_snapon};
                }
                return new int[]{R.drawable.butn_inputbar_general, R.drawable.butn_inputbar_receipt, R.drawable.butn_inputbar_snap_snapon};
            } else {
                if (2 == roomStatus) {
                    return getBurnReceiptIcons();
                }
                return getReceiptBurnIcons();
            }
        }

        // Single chats always get the two-icon receipt and burn set, burn first when status is 2.
        if (2 == roomStatus) {
            return getBurnReceiptIcons();
        }
        return getReceiptBurnIcons();
    }

    /**
     * 获得图标.
     *
     * @return 图标布局
     */
    public int[] getReceiptBurnIcons() {
        return new int[]{R.drawable.butn_inputbar_receipt, R.drawable.butn_inputbar_snap_snapon};
    }

    /**
     * 获得图标.
     *
     * @return 图标布局
     */
    public int[] getBurnReceiptIcons() {
        return new int[]{R.drawable.butn_inputbar_snap_snapon, R.drawable.butn_inputbar_receipt};
    }

    /**
     * 获得图标.
     *
     * @return 图标布局
     */
    public int[] getGeneralIcon() {
        return new int[]{R.drawable.butn_inputbar_general};
    }

    /**
     * 获得图标.
     *
     * @return 图标布局
     */
    public int[] getGeneralBurnIcons() {
        return new int[]{R.drawable.butn_inputbar_general, R.drawable.butn_inputbar_snap_snapon};
    }

    /**
     * 获得图标.
     *
     * @return 图标布局
     */
    public int[] getBurnGeneralIcons() {
        return new int[]{R.drawable.butn_inputbar_snap_snapon, R.drawable.butn_inputbar_general};
    }

    /**
     * 获得图标的描述.
     *
     * @return 描述的资源
     */
    public int[] getModeLabels() {
        // Mirrors getInputBarIcons: each branch returns labels in the same order as the icons it
        // picks, for example status 2 in a capped group gives burn then general.
        if (isGroupChat()) {
            if (groupMemberCount > getMaxLoadCount()) {
                if (2 == roomStatus) {
                    return getBurnGeneralLabels();
                }
                return getGeneralBurnLabels();
            } else if (EditionConfig.isLargeGroupLimitEnabled() && groupMemberCount > 50) {
                if (2 == roomStatus) {
                    return new int[]{R.string.burn_after_reading, R.string.general_mode, R.string.read_receipts};
                }
                if (3 == roomStatus) {
                    return new int[]{R.string.read_receipts, R.string.general_mode, R.string.burn_after_reading};
                }
                return new int[]{R.string.general_mode, R.string.read_receipts, R.string.burn_after_reading};
            } else {
                if (2 == roomStatus) {
                    return getBurnReceiptLabels();
                }
                return getReceiptBurnLabels();
            }
        }

        if (2 == roomStatus) {
            return getBurnReceiptLabels();
        }
        return getReceiptBurnLabels();
    }

    /**
     * 获得图标的描述.
     *
     * @return 描述的资源
     */
    public int[] getReceiptBurnLabels() {
        return new int[]{R.string.read_receipts, R.string.burn_after_reading};
    }

    /**
     * 获得图标的描述.
     *
     * @return 描述的资源
     */
    public int[] getBurnReceiptLabels() {
        return new int[]{R.string.burn_after_reading, R.string.read_receipts};
    }

    /**
     * 获得图标的描述.
     *
     * @return 描述的资源
     */
    public int[] getGeneralLabel() {
        return new int[]{R.string.general_mode};
    }

    /**
     * 获得图标的描述.
     *
     * @return 描述的资源
     */
    public int[] getGeneralBurnLabels() {
        return new int[]{R.string.general_mode, R.string.burn_after_reading};
    }

    /**
     * 获得图标的描述.
     *
     * @return 描述的资源
     */
    public int[] getBurnGeneralLabels() {
        return new int[]{R.string.burn_after_reading, R.string.general_mode};
    }

    /**
     * 显示提示.
     *
     * @param resTxt 提示的资源:R.string.xxx，-1不提示
     */
    @Override
    public void showToastRes(int resTxt) {
        // -1 means no toast; any other value is used as a string resource.
        if (-1 == resTxt) {
            return;
        }
        toast(resTxt);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        if (RESULT_OK == resultCode) {
            if (2 == requestCode) {
                // For the camera request with RESULT_OK, PhotoPicker turns the result into a path
                // that is sent as a normal image with original-size checking on.
                PhotoPicker.getInstance().handleResult(requestCode, 0, 0, this, requestCode, resultCode, data, new PhotoPicker.PhotoResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult result) {
                        String outUrl = result.getPath();
                        sendImgMsg(outUrl, 0, true);
                    }
                });
            } else if (1 == requestCode) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Serializable serializable = bundle.getSerializable("photos");
                    if (serializable != null && serializable instanceof List) {
                        // Each picked item is sent on its own: images with mode 2 when original
                        // was ticked and 0 otherwise, videos with their duration as a whole number
                        // and needDelFile true; other media types are skipped.
                        ArrayList<LocalMedia> list = (ArrayList<LocalMedia>) serializable;
                        if (list.size() > 0) {
                            for (LocalMedia localMedia : list) {
                                String outUrl = localMedia.getOriginalPath();
                                boolean isOriginalChecked = localMedia.isOriginalChecked();
                                if (localMedia.ofImage()) {
                                    sendImgMsg(outUrl, isOriginalChecked ? 2 : 0, true);
                                } else if (localMedia.ofVideo()) {
                                    // 视频处理
                                    sendSmallVideoMsg(localMedia.getOriginalPath(), null, (int) localMedia.getDuration(), true);
                                }
                            }
                        }
                    }
                }
            } else if (3 == requestCode) {// 选择文件
                // The content URI is turned into a file path before sending; a null path still
                // reaches sendFileMsg.
                if (data != null) {
                    Uri uri = data.getData();
                    LogUtils.debug(TAG, "uri=" + uri.toString());
                    String realPath = UriUtils.getRealPath(this, uri);
                    LogUtils.debug(TAG, "file realPath=" + realPath);
                    sendFileMsg(realPath);
                }
            }
        } else {
            try {
                if (RecordVideoActivity.RESULT_VIDEO == resultCode) {
                    // A recorded video is sent with duration 0 and needDelFile false; a photo is
                    // sent as a normal image.
                    sendSmallVideoMsg(RecordVideoActivity.getResultPath(data), null, 0, false);
                } else if (RecordVideoActivity.RESULT_PHOTO == resultCode) {
                    sendImgMsg(RecordVideoActivity.getResultPath(data), 0, true);
                }
            } catch (Exception e) {
                // Any failure reading the camera result is printed and dropped, so a bad result
                // sends nothing.
                e.printStackTrace();
            }
        }
    }

    private boolean shouldSendScreenShot(String screenShotToken) {
        // A screenshot notice is sent only when it is not disabled, the file does not lie under
        // the app's image cache path, and one of the five chat or preview screens is on top.
        if (isScreenShotDisabled) {
            return false;
        }
        String imgCachePath = FileUtils.getImgCachePath();
        if (!TextUtils.isEmpty(screenShotToken) && screenShotToken.startsWith(imgCachePath)) {
            return false;
        }
        return ActivityStack.getInstance().isTopActivity(SingleChatActivity.class) || ActivityStack.getInstance().isTopActivity(GroupChatActivity.class) || ActivityStack.getInstance().isTopActivity(ConferenceChatActivity.class) || ActivityStack.getInstance().isTopActivity(GalleryUrlActivity.class) || ActivityStack.getInstance().isTopActivity(ShowTextActivity.class);
    }

    /**
     * 选择消息超出限制时的提示.
     */
    @Override
    public void onSelectItemError() {
        // Shown when the adapter refuses another selection.
        LogUtils.debug(TAG, "selectItemError");
        toast(R.string.select_chatmsg_item_more);
    }

    /**
     * 下拉加载更多历史消息.
     */
    protected void onRefreshRequested() {
        // A pull-down loads an older page with isRefresh false.
        loadHistoryMsg(false);
    }

    public void eventTransAction(View view) {
        // A null view only logs; a button with empty text logs and sends no event.
        if (null == view) {
            LogUtils.debug(TAG, "eventTransAction view ->error");
            return;
        }
        Button burnBtn = (Button) view;
        String txt = burnBtn.getText().toString();
        if (!StringUtils.isEmpty(txt)) {
            String actionId;
            // The event tag depends on whether the button currently shows the untranslate label.
            if (txt.equals(getString(R.string.untranslate))) {
                actionId = "cCTrans";
            } else {
                actionId = "cTrans";
            }
            AnalyticsUtils.onEvent(actionId);
        } else {
            LogUtils.debug(TAG, "eventTransAction txt->error");
        }
    }

    public void onPanelPopped() {
        // Only logs; nothing else here reacts to the panel or keyboard showing.
        LogUtils.debug(TAG, "bottomPanelOrSoftKeyboardPopuped");
    }

    protected void pickFile() {
        // Needs storage permission; the chooser accepts any MIME type limited to openable files,
        // and its result comes back under request code 3.
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_update_file)), 3);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void rejectPermissions(List<String> list) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    protected void takePhoto() {
        // Needs camera permission; the capture screen is started with request code 2, and its
        // results arrive as described in onActivityResult.
        PermissionUtils.requestCameraPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                RecordVideoActivity.start(ChatActivity.this, 2);
            }

            @Override
            public void rejectPermissions(List<String> list) {
                toast(R.string.no_camera_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    protected void pickAlbumPhotos() {
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                // The picker is opened 100 milliseconds after the permission grant rather than at
                // once; it is told whether the room is in burn mode and that videos are allowed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ChatActivity.this, PhotoSelectorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_burn_mode", chatMode == ChatMsg.LEVEL_BURN);
                        bundle.putBoolean("support_video", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }, 100L);
            }

            @Override
            public void rejectPermissions(List<String> list) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    /**
     * 通话.
     *
     * @param callType      通话类型 0:语音 1:视频
     * @param callRetryTime callRetryTime
     */
    public void newCall(final int callType, final Boolean callRetryTime) {
        LogUtils.debug(TAG, "newCall callType=" + callType);
        // A voice call asks for audio and storage; a video call also asks for the camera.
        String[] requestPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] requestVideoCallPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionUtils.requestPermissions(this, callType == 1 ? requestVideoCallPermissions : requestPermissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                LogUtils.debug(TAG, "newCall gotPermissions");
                // Network type 5 ends here with the no-network toast, before any call screen is
                // started.
                if (NetworkUtils.getNetworkType(ChatActivity.this) == 5) {
                    ChatActivity.this.toast(R.string.tip_network_no);
                    return;
                }
                if (callType == 0) {
                    CallTipPresenter callPresenter = new CallTipPresenter(null);
                    callPresenter.startCall(ChatActivity.this, true, remoteCode, remoteName, 0, callRetryTime);
                } else if (callType == 1) {
                    // Before Android M there is no runtime permission prompt, so the camera is
                    // tested directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !CameraUtil.isCameraCanUse()) {
                        LogUtils.debug(TAG, "newCall no camera permission");
                        Toast.makeText(ChatActivity.this, R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CallTipPresenter videoPresenter = new CallTipPresenter(null);
                    videoPresenter.startCall(ChatActivity.this, true, remoteCode, remoteName, 1, callRetryTime);
                } else {
                    LogUtils.debug(TAG, "newCall callType=" + callType + " is not support>error!");
                }
            }

            @Override
            public void rejectPermissions(List<String> list) {
                ChatActivity.this.toast(R.string.no_audio_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    /**
     * 功能菜单点击.
     *
     * @param view     控件
     * @param position 位置
     * @param menuItem 菜单项
     */
    public void onFunctionItemClick(View view, int position, FunctionMenuItem menuItem) {
        // Each menu key starts its action and names an analytics tag, sent once at the end. The
        // conference key and unknown keys return early without a tag, and the contact key is
        // handled only when a presenter exists.
        if (menuItem == null) {
            LogUtils.debug(TAG, "FunctionItemClick functionMenuItem->error");
            return;
        }
        String key = menuItem.getId();
        String eventTag;
        if ("phone_album".equals(key)) {
            pickAlbumPhotos();
            eventTag = "cChatAlbum";
        } else if ("take_photo".equals(key)) {
            takePhoto();
            eventTag = "cChatCamera";
        } else if ("video_call".equals(key)) {
            newCall(1, null);
            eventTag = "cChatVideo";
        } else if ("file".equals(key)) {
            pickFile();
            eventTag = "cChatFile";
        } else if ("phone_conference".equals(key)) {
            SelectGroupMemberActivity.start(this, remoteCode, 14);
            return;
        } else if ("archive".equals(key)) {
            MyArchiveActivity.start(this, 1, remoteCode, remoteName, isGroupChat());
            eventTag = "cChatmoreArch";
        } else if ("cloud_drive".equals(key)) {
            SelectMyCoudDriveActivity.start(this, remoteCode, isGroupChat(), 1);
            eventTag = "cChatDrive";
        } else if ("calendar_event".equals(key)) {
            CreateCalendarEventActivity.start(this, 1, remoteCode, remoteName, isGroupChat());
            eventTag = "cChatsEvent";
        } else if ("email".equals(key)) {
            User user = new User();
            user.setCode(remoteCode);
            user.setUsername(remoteName);
            // Group type 0 marks the user as not a group; any other type marks it as a group.
            user.isGroup = groupType == 0 ? 0 : 1;
            EmailBoxActivity.startWithUser(this, SessionConfig.getEmailAccount(VanishApplication.getAppContext()), user);
            eventTag = "cChatEmail";
        } else if ("contact".equals(key) && chatPresenter != null) {
            // The contact card is sent with the level resolved for "contact", not changed by
            // adjustLevelForGroupSize.
            int currThisMode = ChatMsg.getActualLevel(isGroupChat(), remoteCode, chatMode, "contact");
            chatPresenter.sendContactMsg(this, remoteCode, remoteName, isGroupChat() ? remoteCode : null, currThisMode == 1 ? 1 : 0, currThisMode);
            eventTag = "cChatContact";
        } else {
            return;
        }
        AnalyticsUtils.onEvent(eventTag);
    }

    /**
     * With no fragment yet, panel changes are ignored.
     */
    public void setBottomPanelVisible(int fragmentType, boolean visable) {
        if (null == bottomInputFragment) {
            return;
        }
        bottomInputFragment.setPanelVisible(fragmentType, visable);
    }

    /**
     * 隐藏表情面板.
     */
    public void hideEmojiPanel() {
        // Index 1 is the emoji panel.
        setBottomPanelVisible(1, false);
    }

    /**
     * 不在录音时隐藏录音面板.
     */
    public void hideRecordPanelIfIdle() {
        // The record panel is left open while a recording is running, so a tap elsewhere does not
        // cut the recording off.
        if (bottomInputFragment != null) {
            if (!bottomInputFragment.isRecording()) {
                setBottomPanelVisible(0, false);
                return;
            }
        }
        LogUtils.debug(TAG, "hideRecordPanel isReCording is true>warn!");
    }

    /**
     * 隐藏功能面板.
     */
    public void hideFunctionPanel() {
        // Index 2 is the function panel.
        setBottomPanelVisible(2, false);
    }

    /**
     * 隐藏底部所有的子面板.
     */
    public void hideAllPanels() {
        // The emoji and function panels always close; the record panel closes only when not
        // recording.
        hideEmojiPanel();
        hideRecordPanelIfIdle();
        hideFunctionPanel();
    }

    /**
     * 显示消息菜单.
     *
     * @param view    view
     * @param chatMsg chatMsg
     */
    private void showMsgPopup(View view, ChatMsg chatMsg) {
        // A new popup is made for every click; losing focus dismisses it and clears the field, so
        // only one menu stays open.
        messagePopupMenu = new ChatMsgPopupWindow(this, this, -1, -1);
        messagePopupMenu.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    messagePopupMenu.dismiss();
                    messagePopupMenu = null;
                }
            }
        });
        messagePopupMenu.setFocusable(true);
        messagePopupMenu.setChatMsg(chatMsg);
        messagePopupMenu.setGroupChat(isGroupChat());
        messagePopupMenu.setCanShowMenu(canShowPopupMenu());
        // The menu items depend on whether the message is the user's own and on its body subtype.
        messagePopupMenu.setMsgState(chatAdapter.isMyMsg(chatMsg), chatMsg.getBody().getSubtype());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int msgItemHeight = view.getHeight();
        int msgItemWidth = view.getWidth();
        int menuHeight = 0;
        int menuWidth = 0;
        View conentView = messagePopupMenu.getMenuView();
        if (conentView != null) {
            // The menu view is measured first so its size is known before the window is placed.
            conentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuWidth = conentView.getMeasuredWidth();
            menuHeight = conentView.getMeasuredHeight();
        }
        int screenHeight = ScreenUtils.getScreenHeight(ChatActivity.this);
        int screenWidth = ScreenUtils.getScreenWidth(ChatActivity.this);

        int xOffset = 0;
        int yOffset = 0;
        // A message starting in the right half of the screen shifts the menu left by its own
        // width.
        if (location[0] > screenWidth / 2) {
            // 在右侧
            xOffset = 0 - menuWidth;
        }

        int msgItemViewTop = location[1];
        int msgItemViewBottom = msgItemViewTop + msgItemHeight;
        // A message whose top is off the top of the screen puts the menu at half the screen height
        // when it would run off the bottom, and otherwise at the keyboard height, falling back to
        // half the screen when there is no keyboard.
        if (msgItemViewTop <= 0) {
            // 消息本身超过最上面
            int menuTop = msgItemViewBottom + menuHeight;
            if (menuTop > screenHeight) {
                // 菜单超过最下面
                yOffset = screenHeight / 2;
            } else if (menuTop <= screenHeight) {
                yOffset = ScreenUtils.getKeyboardHeight(this);
                if (yOffset == 0) {
                    yOffset = screenHeight / 2;
                }
            }
        } else {
            // A menu that would run off the bottom is raised: when the message itself nearly
            // reaches the bottom (within 50 pixels), the menu's bottom is set 100 pixels above the
            // screen bottom; otherwise the menu's bottom lines up with the message's bottom.
            if ((msgItemViewTop + menuHeight) > screenHeight) {
                // 菜单超过最下面
                if (msgItemViewBottom + 50 > screenHeight) {
                    // 消息本身底部超过最下面
                    yOffset = -menuHeight + screenHeight - 100;
                } else {
                    yOffset = msgItemViewTop + msgItemHeight - menuHeight;
                }
            } else {
                // Otherwise the menu tops at the message top, unless the keyboard height is larger
                // and non-zero.
                yOffset = ScreenUtils.getKeyboardHeight(this);
                if (yOffset == 0 || msgItemViewTop >= yOffset) {
                    yOffset = msgItemViewTop;
                }
            }
        }
        // The absolute top is turned into an offset from the message's bottom edge, as
        // showAsDropDown needs. For example top 400, height 100 and a 200-pixel menu give 400
        // minus 500, so -100, which places the menu over the message top.
        yOffset = yOffset - msgItemViewBottom;
        messagePopupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        messagePopupMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        messagePopupMenu.showAsDropDown(view, xOffset, yOffset);
        messagePopupMenu.update();
    }

    @Override
    public void onMsgMenuClick(View view, ChatMsg chatMsg) {
        // The popup is closed before the action runs, whichever item was tapped.
        messagePopupMenu.dismiss();
        messagePopupMenu = null;
        int id = view.getId();
        String eventTag;
        // Archive, withdraw, translate and email settings return without the shared analytics
        // call: withdraw and translate log their own tags and the other two log none.
        if (id == R.id.btn_add_to_stickers) {
            addToStickers(chatMsg);
            eventTag = "cAddToSticker";
        } else if (id == R.id.btn_transpont) {
            chatPresenter.forwardMsg((Context) this, chatMsg);
            eventTag = "cForward";
        } else if (id == R.id.btn_copy) {
            chatPresenter.copyMsg(chatMsg);
            eventTag = "cCopy";
        } else if (id == R.id.btn_share) {
            chatPresenter.shareMsg(this, chatMsg);
            eventTag = "cShare";
        } else if (id == R.id.btn_archive) {
            chatPresenter.archiveMsg(this, chatMsg, this);
            return;
        } else if (id == R.id.btn_delete) {
            chatPresenter.deleteMsg(chatMsg);
            eventTag = "cDel";
        } else if (id == R.id.btn_withdraw) {
            withdrawMsg(chatMsg);
            return;
        } else if (id == R.id.btn_translate) {
            chatPresenter.translateMsg(this, chatMsg);
            eventTransAction(view);
            return;
        } else if (id == R.id.btn_my_cloud_file) {
            getProgressPresenter().saveToDrive(remoteCode, this, chatMsg, false, true); // 存入云盘
            eventTag = "cSDrive";
        } else if (id == R.id.btn_group_space) {
            getProgressPresenter().saveToDrive(remoteCode, this, chatMsg, true, true); // 存入群空间
            eventTag = "cSGDirve";
        } else if (id == R.id.btn_more) {
            enterSelectMode(chatMsg);
            eventTag = "cMore";
        } else if (id == R.id.btn_emal_setting) {
            EmailBoxSettingActivity.start(this);
            return;
        } else {
            return;
        }
        AnalyticsUtils.onEvent(eventTag);
    }

    private void addToStickers(ChatMsg chatMsg) {
        // A message without a body only logs.
        ChatMsg.Body chatMsgBody = chatMsg.getBody();
        if (chatMsgBody == null) {
            LogUtils.debug(TAG, "dealAddToStickers body is null>error!");
            return;
        }
        final String filePath = chatMsgBody.getReplacedFilePath();
        String originFilePath = chatMsgBody.getReplacedOriginImagePath();
        final String finalOriginFileMatchPath = chatMsgBody.getOriginfilemd5();
        // The original image is used when its path is set and the file exists; otherwise the
        // displayed file path is used.
        final String savePath = TextUtils.isEmpty(originFilePath) || !new File(originFilePath).exists() ? filePath : originFilePath;
        showProgressDialog(R.string.in_processing);
        // The progress dialog is closed on every outcome: when the image cannot be added, when
        // adding fails and when it succeeds; success also shows a tip and posts AddEmotionEvent so
        // sticker lists refresh.
        EmotionManager.getInstance().checkCanAdd(ChatActivity.this, savePath, new EmotionManager.EmotionAddCallback() {
            @Override
            public void onCheckResult(boolean canAdd) {
                LogUtils.debug(TAG, "canAddToStickers canAdd=" + canAdd);
                if (canAdd) {
                    EmotionManager.getInstance().addToStickers(ChatActivity.this, finalOriginFileMatchPath, savePath, new EmotionManager.EmotionAddListener() {
                        @Override
                        public void onAddFail() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onAddSuccess(Emotion emotion) {
                            dismissProgressDialog();
                            DialogUtils.showSuccessTip(ChatActivity.this, mHandler, getResources().getString(R.string.added));
                            EventBus.getDefault().post(new AddEmotionEvent(emotion));
                        }
                    });
                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * 撤回消息，群聊中撤回他人消息时先提示.
     *
     * @param chatMsg chatMsg
     */
    private void withdrawMsg(final ChatMsg chatMsg) {
        // Only another person's message in a group counts; in single chats this is always false.
        final boolean isCommingMessage = isGroupChat() && ChatMsg.isComingMessage(UserManager.getInstance().getUserCode(), chatMsg);
        // The tip is shown until the user confirms it once, since confirming turns the setting
        // off; the withdraw then runs from the dialog button.
        if (isCommingMessage && SessionConfig.isShowWithdrawTip(this)) {
            final CommonDialog dialog = new CommonDialog(this).init().setMessage(getString(R.string.message_has_withdrawed_group_tip)).setDialogCancelable(false).setStyle(3);
            dialog.setPositiveButton(getString(R.string.i_know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionConfig.setShowWithdrawTip(ChatActivity.this, false);
                    dialog.dismiss();
                    chatPresenter.withdrawMsg(ChatActivity.this, isGroupChat(), chatMsg);
                    final String groupWithdrawEvent = "cRecallOthers";
                    AnalyticsUtils.onEvent(groupWithdrawEvent);
                }
            });
            dialog.show();
        } else {
            // Without the tip the withdraw runs at once, tagged by whether the message was another
            // person's.
            chatPresenter.withdrawMsg(this, isGroupChat(), chatMsg);
            final String withdrawEvent = isCommingMessage ? "cRecallOthers" : "cRecall";
            AnalyticsUtils.onEvent(withdrawEvent);
        }
    }

    /**
     * Subclasses return false to turn off swipe-back; onCreate reads it before the base setup.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Hook run by readIntentExtras only when answer_conf is true; empty here.
     */
    protected void onInitExtra() {
    }

    /**
     * 子类按显示模式调整聊天模式（会议聊天室等重写）.
     */
    public void adjustChatMode(int displayMode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class flags are set before super.onCreate so they are in place when the base
        // setup runs.
        mIsCanSwipeBack = isSwipeBackEnabled();
        isRegisterSoftKeyboardListener = true;
        isRegisterNavigationBarListener = true;
        super.onCreate(savedInstanceState);
        // Clears shared message and playback state left by an earlier chat screen before this
        // room's presenters, extras, views and page are set up, in that order.
        releaseResources();
        initPresenters();
        readIntentExtras();
        initViews();
        initListeners();
        initChatPage();
    }

    protected void initViews() {
        setLeftTvBackground(R.drawable.ic_title_bar_back);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.page_chat);
        registerHeadsetPlugReceiver();
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        listView = (ListView) findViewById(R.id.lv_chat);
        pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        // The pull header's last-update time is stored against this activity.
        pullRefreshLayout.setLastUpdateTimeRelateObject(this);
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrame) {
                onRefreshRequested();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrame, View view, View header) {
                // A pull starts only when the list cannot scroll further up, so the gesture does
                // not fight normal scrolling.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrame, listView, header);
            }
        });
        backgroundImage = (ImageView) findViewById(R.id.id_iv_background);
        bindTitleClick();
    }

    protected void initListeners() {
        // A touch down on the list hides the keyboard and panels; returning false lets the list
        // still scroll and click.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomInputFragment.hideKeyboardPanel();
                    bottomInputFragment.setKeyboardOpen(false);
                }
                return false;
            }
        });
        // Image loading is paused during a fling and resumed when scrolling stops; the adapter is
        // told when scrolling is busy and when it is idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        Glide.with(ChatActivity.this).resumeRequests();
                        if (chatAdapter != null) {
                            chatAdapter.onScrollIdle();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // A drag also closes the keyboard and panels but keeps image loading
                        // running.
                        bottomInputFragment.hideKeyboardPanel();
                        bottomInputFragment.setKeyboardOpen(false);
                        if (chatAdapter != null) {
                            chatAdapter.onScrollBusy();
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        bottomInputFragment.hideKeyboardPanel();
                        bottomInputFragment.setKeyboardOpen(false);
                        Glide.with(ChatActivity.this).pauseRequests();
                        if (chatAdapter != null) {
                            chatAdapter.onScrollBusy();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The unread module tracks the visible range once it exists.
                if (unReadNumModule != null) {
                    unReadNumModule.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    protected void initChatPage() {
        // The fragment comes first because the first page and draft handling use it; the observer,
        // history load and background follow. This runs from both onCreate and onNewIntent.
        initBottomInputFragment();
        loadInitialMessages();
        initScreenShotObserver();
        LogUtils.debug(TAG, "is24mode = " + DateUtils.is24HourMode());
        initChatBackground();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 强制竖屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        } else {
            int orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    public void cancelSelectMode() {
        // Outside select mode this only logs.
        if (chatAdapter == null || !chatAdapter.isSelectMode()) {
            LogUtils.debug(TAG, "clickCancelBut:not in select mode!");
            return;
        }
        // Restores the header, swaps the select bar back for the input bar and redraws the rows
        // without check boxes.
        hideSelectionBar();
        setHeaderLayoutVisible(View.VISIBLE);
        bottomInputFragment.setSelectBarVisible(false);
        bottomInputFragment.setInputBarVisible(true);
        bottomInputFragment.animateInputBar();
        if (null != chatAdapter) {
            chatAdapter.setSelectMode(false);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏选择栏.
     */
    public abstract void hideSelectionBar();

    /**
     * 选中状态下的底部按钮点击事件.
     *
     * @param clickType 点击类型："transpond"或"delete"
     */
    public void clickSelectBottomBar(String clickType) {
        LogUtils.debug(TAG, "clickSelectbottomBar clickType = " + clickType);
        // The selected rows come from the adapter; an empty selection shows a toast and nothing is
        // sent to the presenter.
        if (null == chatAdapter) {
            return;
        }
        List<ChatMsg> chatMsgList = chatAdapter.getSelectedMsgs();
        if (chatMsgList == null) {
            LogUtils.debug(TAG, "clickSelectbottomBar chatMsgList->error");
            return;
        }
        if (chatMsgList.size() == 0) {
            toast(getString(R.string.select_at_least_one_message));
            return;
        }
        // Only "delete" and "transpond" do anything; any other type is ignored.
        switch (clickType) {
            case "delete":
                chatPresenter.deleteMsgs(this, chatMsgList);
                break;
            case "transpond":
                chatPresenter.forwardMsgs(this, chatMsgList);
                break;
            default:
                break;
        }
    }

    public void enterSelectMode(ChatMsg chatMsg) {
        // A null message does nothing. Otherwise panels close, the select bar replaces the input
        // bar, the back text becomes Cancel, the header hides and the tapped message starts out
        // selected.
        if (chatMsg == null) {
            return;
        }
        hideAllPanels();
        bottomInputFragment.showSelectModeBar();
        bottomInputFragment.setInputBarVisible(false);
        setLeftTvText(R.string.cancel);
        setHeaderLayoutVisible(View.GONE);
        if (chatAdapter != null) {
            chatAdapter.setSelectMode(true);
            chatAdapter.selectMsg(chatMsg.getId());
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterHeadsetPlugReceiver();
        if (null != chatPresenter) {
            chatPresenter.release();
        }
        if (null != urlPresenter) {
            urlPresenter.release();
        }
        DownloadManager.release(); // 下载和上传的资源释放
        BreakUploadTaskManager.staticCleanData();
        super.onDestroy();
    }

    protected void releaseResources() {
        // Stops playback, ends the typing notice for single chats and clears the shared message
        // list; modules are released and set to null so a second call skips them. Any exception is
        // logged so a failure here does not stop finish or a new intent.
        try {
            stopAllPlayback();
            AudioPlayer.stopAll();
            if (!isGroupChat()) {
                ChatDraftSender.getInstance().stopCompose(remoteCode, remoteName);
            }
            ChatSettingsManager.getInstance().clear();
            if (null != screenShotObserver) {
                screenShotObserver.release();
                screenShotObserver = null;
            }
            if (unReadNumModule != null) {
                unReadNumModule.release();
                unReadNumModule = null;
            }
            if (null != chatBackgroundModule) {
                chatBackgroundModule.release();
                chatBackgroundModule = null;
            }
            if (null != chatAdapter) {
                chatAdapter.release();
            }
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    protected void finishActivity() {
        // Subclasses can override this to change what leaving the room does; clickBack calls it.
        finish();
    }

    @Override
    public void finish() {
        // Adds the slide-out animation, then releases shared state, so the shared message list is
        // cleared as the screen closes.
        super.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
        releaseResources();
    }

    public void onEventMainThread(EventHeadsetState headsetState) {
        // Headset changes are ignored while the call screen is in the activity stack; otherwise
        // the audio player is told if it exists.
        LogUtils.debug(TAG, "EBHeadsetState ");
        if (ActivityStack.getInstance().hasActivity(NewCallActivity.class)) {
            return;
        }
        if (AudioPlayer.hasInstance()) {
            AudioPlayer.getInstance().onHeadsetChanged();
        }
    }

    /**
     * 收到消息变化.
     *
     * @param evt evt
     */
    public void onEventMainThread(ChatMsgUpdateEvent evt) {
        // Events for other rooms are dropped. Type 1 adds a row, 2 updates one, 3 deletes one, 4
        // withdraws one and 5 applies read marks; the unread module is kept in step on add and
        // remove.
        LogUtils.debug(TAG, "receive EBReceiveMsg");
        String remoteCode = evt.getRemoteCode();
        int type = evt.getType();
        ChatMsg chatMsg = evt.getChatMsg();
        LogUtils.debug(TAG, "onEventMainThread->EBReceiveMsg remoteCode=" + remoteCode + " type=" + evt.getType());
        if (chatMsg != null) {
            LogUtils.debug(TAG, "onEventMainThread->EBReceiveMsg messageId=" + chatMsg.getId());
        }
        if (!TextUtils.isEmpty(remoteCode)) {
            // The local remoteCode shadows the field, so the field is read through this.
            if (!this.remoteCode.equals(remoteCode)) {
                return;
            }
            if (type == 1) {
                if (unReadNumModule == null) {
                    addChatMsgToListView(chatMsg);
                } else if (!unReadNumModule.isBrowsingOldMsgs()) {
                    unReadNumModule.onNewMsg();
                    addChatMsgToListView(chatMsg);
                } else {
                    LogUtils.debug(TAG, "onEventMainThread->EBReceiveMsg:can't add new message!");
                }
            } else if (type == 2) {
                updateChatMsg(chatMsg, evt.isNotifyAll());
            } else if (type == 3) {
                deleteChatMsg(chatMsg);
                if (unReadNumModule == null) {
                    return;
                }
                unReadNumModule.onMsgRemoved();
            } else if (type == 4) {
                withdrawMsgFromList(chatMsg, evt.isNotifyAll());
                if (unReadNumModule == null) {
                    return;
                }
                unReadNumModule.onMsgRemoved();
            } else if (type == 5) {
                markReadFromList(evt.getMsgIdList(), evt.getReadCode());
            }
        } else {
            LogUtils.debug(TAG, "参数为空 remoteCode=" + remoteCode);
        }
    }

    /**
     * 刷新聊天室.
     *
     * @param evt evt
     */
    public void onEventMainThread(RefreshChatEvent evt) {
        LogUtils.debug(TAG, "receive EBRefreshChatRoom");
        if (null != unReadNumModule) {
            // The unread module is turned off before the newest page reloads.
            unReadNumModule.setEnabled(false);
        }
        loadHistoryMsg(true);
    }

    /**
     * 存档结果通知.
     *
     * @param evt evt
     */
    public void onEventMainThread(ArchiveResultEvent evt) {
        // Only logs.
        LogUtils.debug(TAG, "receive EBArchiveResult");
    }

    /**
     * 成员备注修改,刷新列表.
     *
     * @param evt evt
     */
    public void onEventMainThread(PersonMemoNameEvent evt) {
        LogUtils.debug(TAG, "EBRefreshPersonMemoName");
        // Only groups reload, so rows show the changed member names.
        if (isGroupChat()) {
            loadHistoryMsg(true);
        }
    }

    /**
     * 成员选取.
     *
     * @param evt evt
     */
    public void onEventMainThread(SelectMemberEvent evt) {
        // Only a group whose code matches this room takes the text and saves the chosen members
        // for it.
        if (!isGroupChat()) {
            LogUtils.debug(TAG, "onEventMainThread:SingleChatActivity->not deal this event!");
            return;
        }
        if (!evt.groupCode.equals(remoteCode)) {
            LogUtils.debug(TAG, "onEventMainThread:not the same group!");
            return;
        }
        setInputText(evt.text);
        GroupMemberManager.saveAtMembers(evt.text, evt.atMembers);
    }

    /**
     * 在消息编辑框插入文本.
     *
     * @param text 文本
     */
    private void setInputText(String text) {
        // Inserts at the cursor through the fragment.
        bottomInputFragment.insertAtUser(text);
    }

    public void onEventMainThread(EventSwitchActivityTask evt) {
        LogUtils.debug(TAG, "onEventMainThread EBSwitchActivityTask");
        // The switched flag blocks screenshot notices while set.
        setScreenShotDisabled(evt.isSwitched());
    }

    /**
     * 设置chat页面是否能发送消息.
     *
     * @param isEnable 是否开启发送
     */
    protected void setChatroomSendEnable(boolean isEnable) {
        // Without a fragment the flag is left as it was. Otherwise the flag, the input bar and the
        // subclass hook all get the same state, with -1 meaning no hint text.
        if (bottomInputFragment == null) {
            return;
        }
        LogUtils.debug(TAG, "chatroomSendEnable isEnable=" + isEnable);
        isChatroomSendEnabled = isEnable;
        bottomInputFragment.setInputBarEnabled(isEnable, -1);
        onKeyboardToggle(isEnable);
    }

    @Override
    public void onArchiveSuccess() {
        LogUtils.debug(TAG, "onArchiveSuccess");
        DialogUtils.showArchiveSuccess(this, mHandler);
    }

    @Override
    public void onArchiveFail() {
        LogUtils.debug(TAG, "onArchiveFail");
        DialogUtils.showArchiveFail(this, mHandler);
    }

    public void onEventMainThread(CancelSelectModeEvent evt) {
        // Same path as the Cancel button.
        LogUtils.debug(TAG, "receive EBCancleSelectMode");
        cancelSelectMode();
    }

    public void onEventMainThread(ChatBackGroundChangedEvent evt) {
        // The module is made if needed, so a background change before initChatPage still applies.
        LogUtils.debug(TAG, "onEventMainThread EBChatBackGroundChange");
        ensureChatBackground();
        chatBackgroundModule.setBackground(evt.getBackground());
    }

    // 关闭聊天页面
    public void onEventMainThread(ChatActivityFinishEvent evt) {
        // Closes the page through finish, with its animation and release.
        LogUtils.debug(TAG, "receive EBChatActivityFinish");
        finish();
    }

    public void onEventMainThread(VideoPlayEvent evt) {
        // Ignored until the adapter exists.
        if (chatAdapter != null) {
            chatAdapter.updateVideoPlay(evt.getPlayInfo());
        }
    }

    public void onEventMainThread(ComposeStateEvent evt) {
        // Only this room's events change the title: state 1 shows the composing text, state 0
        // restores the room name, other states are ignored.
        LogUtils.debug(TAG, "receive EBCompose");
        String ownerCode = evt.getRemoteCode();
        int stateStatus = evt.getState();
        if (!TextUtils.isEmpty(ownerCode) && ownerCode.equals(remoteCode)) {
            LogUtils.debug(TAG, "EBCompose event remoteCode equals mRemoteCode->" + remoteCode);
            if (stateStatus == 1) {
                setMidText(R.string.composing);
            } else if (stateStatus == 0) {
                setMidText(remoteName);
            }
        }
    }

    /**
     * 虚拟导航栏变化.
     *
     * @param isOpen 导航栏是否显示
     */
    @Override
    public void onNavigationBarChanged(boolean isOpen) {
        // The fragment is told after the base class handles the change.
        super.onNavigationBarChanged(isOpen);
        if (bottomInputFragment != null) {
            bottomInputFragment.onNavigationBarChange(isOpen);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "onNewIntent");
        setIntent(intent);
        releaseResources();
        hideAllPanels();
        readIntentExtras();
        initChatPage();
        reloadOnNewIntent = false;
    }

    @Override
    public void onSoftKeyboardStateChange(boolean isKeyboardShown) {
        super.onSoftKeyboardStateChange(isKeyboardShown);
        if (isKeyboardShown) {
            scrollToBottom();
        }
        if (bottomInputFragment != null) {
            bottomInputFragment.setKeyboardOpen(isKeyboardShown);
        }
    }


}
