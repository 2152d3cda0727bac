/*
 * Shows one self-destructing chat message full screen and deletes it when its countdown ends or
 * the user burns it. The message comes in as a serialized extra under "chat_msg" and is read in
 * onCreate. It then drives a countdown control and a content fragment chosen by the message body
 * type. Countdown state changes arrive through the BurnCountDownEvent handler and through onPause
 * and onResume. Burning removes the database row on a background executor, deletes the message's
 * files and posts an update event before the activity finishes.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.BottomBarVisibilityEvent;
import com.nordevan.pellaro.event.BurnCountDownEvent;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.fragment.burn.AudioBurnDetailFragment;
import com.nordevan.pellaro.fragment.burn.BaseBurnDetailFragment;
import com.nordevan.pellaro.fragment.burn.ImgBurnDetailFragment;
import com.nordevan.pellaro.fragment.burn.SmallVideoDetailFragment;
import com.nordevan.pellaro.fragment.burn.TxtBurnDetailFragment;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.BurnCircleProgressView;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

public class BurnDetailActivity extends BaseActivity {
    private ChatMsg chatMsg;
    private BurnCircleProgressView burnProgressView;
    private FrameLayout container;
    private String userCode;
    private String msgType;

    /**
     * Packs the message under "chat_msg", the same key readIntentExtras and initFragment use, so
     * ChatMsg must be Serializable.
     */
    public static void start(Context context, ChatMsg chatMsg) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_msg", chatMsg);
        ActivityUtils.startActivity(context, BurnDetailActivity.class, bundle);
    }


    /**
     * 从会话列表中删除
     */
    private void removeChatFromDb(ChatMsg message) {
        ChatMsgBiz mChatMsgBiz = DatabaseManager.getBiz(ChatMsgBiz.class);
        // Runs inside the background task after deleteChatMsg, so this lookup by troop flag and
        // remote code happens once the burnt row is already deleted.
        ChatMsg lastMsg = mChatMsgBiz.queryChatMsg(ChatMsg.isTroopMsg(message),
                ChatMsg.getRemoteCode(message));
        // If a message is still found, the conversation is updated from it; otherwise the group
        // name entry for that conversation is deleted. RefreshChatEvent is posted in both cases.
        if (lastMsg != null) {
            mChatMsgBiz.updateChatMsg(ChatMsg.isTroopMsg(lastMsg),
                    ChatMsg.getRemoteCode(lastMsg), lastMsg, false,
                    1);
        } else {
            DatabaseManager.getBiz(GroupNameBiz.class)
                    .deleteGroupName(ChatMsg.isTroopMsg(message), ChatMsg.getRemoteCode(message));
        }
        EventBus.getDefault().post(new RefreshChatEvent());
    }

    private void showCountdownWaitState(String msgType) {
        LogUtils.info(TAG, "setCountdownWaitState");
        // Only incoming messages change the control's state; outgoing ones keep their state, but
        // the visibility rule below still applies to them.
        if (isIncomingMsg()) {
            burnProgressView.setState(1);
        }
        //非音频类型隐藏
        if (!"audio".equals(msgType)) {
            burnProgressView.setVisibility(View.GONE);
        }
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.info(TAG, "initIntentExtras bundle is null");
            return;
        }
        // If the extras are missing, chatMsg stays null and initData returns early, so the layout
        // is shown with no fragment and no configured control.
        chatMsg = (ChatMsg) bundle.getSerializable("chat_msg");
    }

    /**
     * 删除阅后即焚消息的附属文件
     */
    private void deleteMsgFiles(ChatMsg message) {
        FileUtils.deleteFile(message.getBody().getReplacedFilePath());
        FileUtils.deleteFile(message.getBody().getLocalPreviewImageUrl());
    }

    private void resumeCountdownState(String msgType) {
        LogUtils.info(TAG, "setCountdownResume");
        if (isIncomingMsg()) {
            burnProgressView.setState(2);
        }
        burnProgressView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // The title bar is hidden before the layout is set, for this full-screen page.
        setTitleBarVisiable(View.GONE);
        setContentView(R.layout.page_burn_detail);
        container = (FrameLayout) findViewById(R.id.fl_container);
        burnProgressView = (BurnCircleProgressView) findViewById(R.id.bcp_view);
    }

    private void showCountdownState(String msgType) {
        LogUtils.info(TAG, "setCountdownState");
        if (isIncomingMsg()) {
            burnProgressView.setState(3);
        }
        burnProgressView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        if (chatMsg == null) {
            LogUtils.info(TAG, "initData mChatMsg is null");
            return;
        }
        // The userCode field must be set here before isIncomingMsg runs; the event handlers and
        // onPause and onResume all depend on it. It stays null when chatMsg is null.
        userCode = AppConfig.getCurrentUserCode(VanishApplication.getAppContext());
        // 初始化阅后即焚按钮
        initBurnProgressButton();
        // 初始化显示burn的Fragment
        initFragment();
    }


    private void initBurnProgressButton() {
        // This local variable shadows the userCode field and is read through the activity context
        // rather than the application context.
        final String userCode = AppConfig.getCurrentUserCode(this);
        // The limit is given in seconds and the control takes milliseconds, so a limit of 10
        // seconds becomes 10000.
        burnProgressView.setMaxCountDownMillis(ChatMsg.getMaxCountDownSecond(chatMsg) * 1000);
        //设置初始状态
        burnProgressView.setInComingMsg(ChatMsg.isComingMessage(userCode, chatMsg));
        burnProgressView.setState(0);
        // 设置倒计时事件监听
        burnProgressView.setOnCountDownListener(new BurnCircleProgressView.CountDownListener() {
            // Both a countdown end and a burn click destroy the message and then close the page.
            // The go-back click only closes the page and leaves the message intact.
            @Override
            public void onCountDownEnd() {
                LogUtils.info(TAG, "initBurnProgressButton onCountDownOver");
                //destroy
                onBurnFinished();
                finish();
            }

            @Override
            public void onGoBackClick() {
                LogUtils.info(TAG, "initBurnProgressButton onBack");
                finish();
            }

            @Override
            public void onBurnClick() {
                LogUtils.info(TAG, "initBurnProgressButton onBurnt");
                onBurnFinished();
                finish();
            }
        });
    }

    private void onBurnFinished() {
        // Stops the timer before anything is deleted.
        burnProgressView.stopProgress();
        //从数据库删除聊天记录
        deleteChatFromDb();
        //删除消息文件
        deleteMsgFiles(chatMsg);
        //阅后即焚消息执行删除，更新聊天页面对应item
        EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(chatMsg), 3,
                chatMsg));
    }

    private void initFragment() {
        Bundle bundle = new Bundle();
        // msgType is kept in a field because onPause and onResume pass it to the state methods.
        // For an unsupported type it is still stored, but no fragment is added.
        msgType = chatMsg.getBody().getType();
        BaseBurnDetailFragment burnDetailFragment;
        if ("txt".equals(msgType)) {
            burnDetailFragment = new TxtBurnDetailFragment();
        } else if ("img".equals(msgType)) {
            burnDetailFragment = new ImgBurnDetailFragment();
        } else if ("audio".equals(msgType)) {
            burnDetailFragment = new AudioBurnDetailFragment();
        } else if ("mov".equals(msgType)) {
            burnDetailFragment = new SmallVideoDetailFragment();
        } else {
            LogUtils.info(TAG, "initData not support this type->" + msgType);
            return;
        }
        bundle.putSerializable("chat_msg", chatMsg);
        burnDetailFragment.setArguments(bundle);
        FragmentTransaction fg = getSupportFragmentManager().beginTransaction();
        fg.replace(R.id.fl_container, burnDetailFragment);
        fg.commit();
    }


    /**
     * Compares against the userCode field that initData sets.
     */
    private boolean isIncomingMsg() {
        return ChatMsg.isComingMessage(userCode, chatMsg);
    }

    /**
     * 删除阅后即焚聊天
     */
    public void deleteChatFromDb() {
        LogUtils.info(TAG, "deleteChatFromDB");
        if (chatMsg == null) {
            LogUtils.info(TAG, "deleteChatFromDB chatMsg为空");
            return;
        }
        // Task.call returns at once, so onBurnFinished deletes the files and posts its event
        // before this database work may have finished.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                ChatMsgBiz mChatMsgBiz = DatabaseManager.getBiz(ChatMsgBiz.class);
                mChatMsgBiz.deleteChatMsg(ChatMsg.isTroopMsg(chatMsg),
                        ChatMsg.getRemoteCode(chatMsg), chatMsg.getId());

                //把会话界面最新消息显示相应变化
                removeChatFromDb(chatMsg);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void finish() {
        // The null check covers the case where the views were never bound.
        super.finish();
        if (burnProgressView != null) {
            burnProgressView.stopProgress();
        }
    }

    /**
     * Left empty so the back key does nothing; the page closes only through the control's
     * listener.
     */
    @Override
    public void onBackPressed() {
        //禁用返回按钮
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // These BaseActivity fields and hideStatusBar are set before super.onCreate runs.
        mIsFullScreen = true;
        mIsFixbug5497 = false;
        hideStatusBar();
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        initData();
    }

    public void onEventMainThread(BurnCountDownEvent event) {
        LogUtils.info(TAG, "EBBurnCountdownState state->" + event.getState());
        int state = event.getState();
        // Case 1 shows the waiting state, case 2 resumes and case 3 starts the countdown display.
        // Any other value is ignored.
        switch (state) {
            case 1:
                showCountdownWaitState(event.getMsgType());
                break;
            case 2:
                resumeCountdownState(event.getMsgType());
                break;
            case 3:
                showCountdownState(event.getMsgType());
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(BottomBarVisibilityEvent event) {
        LogUtils.info(TAG, "EBBurnTapContentViewable isViewable->" + event.isViewable());
        // Passes the visibility flag straight to the control's tap-content text.
        burnProgressView.setTapContentTextViewViewable(event.isViewable());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A running countdown is switched to the waiting state when the page leaves the
        // foreground. For non-audio messages this also hides the control.
        if (burnProgressView != null && burnProgressView.isRunning()) {
            showCountdownWaitState(msgType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a paused countdown is resumed, which makes the control visible again.
        if (burnProgressView != null && burnProgressView.isPaused()) {
            resumeCountdownState(msgType);
        }

    }

}
