package com.nordevan.pellaro.activity.chat;

import android.text.TextUtils;

import bolts.Task;

import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.core.MarkReadManager;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.event.RefreshRecentMsgEvent;
import com.nordevan.pellaro.manager.CallStateManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

/**
 * 聊天室页面的基类：保存当前聊天室（对方或群）的参数；离开聊天室时清除它的未读数，
 * 并立即发送已读回执.
 */
public abstract class MessageReceiverActi extends BaseActivity {

    /**
     * 对方的code或群id.
     */
    protected String remoteCode;
    /**
     * 聊天室显示名.
     */
    protected String remoteName;
    /**
     * 会议号.
     */
    protected String conference;
    /**
     * 会议id.
     */
    protected String conferenceId;
    /**
     * 是否从会议通知进入.
     */
    protected boolean notifyConference;
    /**
     * 是否接听会议.
     */
    protected boolean answerConf;
    /**
     * 群类型（0 单聊）.
     */
    protected int groupType;
    /**
     * onNewIntent时是否需要重新加载.
     */
    protected boolean reloadOnNewIntent;

    /**
     * 第一次群信息回调是否已经处理（之后不再请求刷新）.
     */
    protected boolean firstMsgLoadFinished = false;
    /**
     * 是否允许录音（通话中不允许）.
     */
    public boolean recordAllowed = true;
    /**
     * 消息音频播放器（有实例时）.
     */
    public AudioPlayer audioPlayer;

    /**
     * 子类按需创建额外的视图.
     */
    protected void initExtraViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordAllowed = !CallStateManager.isInCall(this);
        audioPlayer = AudioPlayer.hasInstance() ? AudioPlayer.getInstance() : null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The room's messages, including those that arrived while it was shown, have been read.
        // Cleared on leaving rather than on entering, so the page still gets the unread count it
        // shows when it opens.
        clearRoomUnread();
    }

    /**
     * Clears the unread count of this room in the recent list and sends the queued read receipts.
     */
    protected void clearRoomUnread() {
        final String code = remoteCode;
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Cleared before this returns: a subclass's pause work (ChatActivity.saveDraftToDb) then rewrites the whole
        // entry in the background, and would write back a count read before a clear running beside it.
        DatabaseManager.getBiz(GroupNameBiz.class).clearUnread(code);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    MarkReadManager.getInstance().sendMarkReadMsgImmediately();
                    EventBus.getDefault().post(new RefreshRecentMsgEvent());
                } catch (Exception e) {
                    LogUtils.error(TAG, "clearRoomUnread:" + e);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
