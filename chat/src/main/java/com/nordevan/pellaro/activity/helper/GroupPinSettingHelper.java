package com.nordevan.pellaro.activity.helper;

import android.view.View;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.event.RefreshRecentMsgEvent;
import com.nordevan.pellaro.view.SwitchView;

import com.ypy.eventbus.EventBus;

/**
 * 会话置顶开关：读写最近聊天列表中该会话的置顶状态（tb_recent_msg.set_top），并刷新会话列表.
 */
public class GroupPinSettingHelper {

    private final String chatroomId;
    private final boolean isGroup;
    private final String chatroomName;
    private SwitchView switchView;
    private OnPinChangeListener listener;

    public interface OnPinChangeListener {
        void onPinChanged(boolean isChecked);
    }

    public GroupPinSettingHelper(String chatroomId, boolean isGroup, String chatroomName) {
        this.chatroomId = chatroomId;
        this.isGroup = isGroup;
        this.chatroomName = chatroomName;
    }

    public void setOnPinChangeListener(OnPinChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 按当前置顶状态设置开关，之后由开关切换置顶.
     */
    public void bindSwitch(SwitchView view) {
        this.switchView = view;
        if (view == null) {
            return;
        }
        view.setOpened(isPinned());
        view.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                setPinned(true);
            }

            @Override
            public void toggleToOff(View v) {
                setPinned(false);
            }
        });
    }

    public boolean isPinned() {
        RecentMsg recentMsg = DatabaseManager.getBiz(GroupNameBiz.class).getRecentMsg(chatroomId);
        return recentMsg != null && recentMsg.getIsSetTop() == RecentMsg.SET_TOP_TRUE;
    }

    public void setPinned(boolean pinned) {
        GroupNameBiz biz = DatabaseManager.getBiz(GroupNameBiz.class);
        RecentMsg recentMsg = biz.getRecentMsg(chatroomId);
        if (recentMsg == null) {
            recentMsg = new RecentMsg();
            recentMsg.setChatroomId(chatroomId);
            recentMsg.setChatroomName(chatroomName);
            recentMsg.setChatroomType(isGroup ? RecentMsg.CHATROOM_TYPE_TROOP : RecentMsg.CHATROOM_TYPE_C2C);
            recentMsg.setTime(System.currentTimeMillis());
        }
        recentMsg.setIsSetTop(pinned ? RecentMsg.SET_TOP_TRUE : RecentMsg.SET_TOP_NONE);
        biz.saveRecentMsg(recentMsg);
        if (switchView != null) {
            switchView.setOpened(pinned);
        }
        EventBus.getDefault().post(new RefreshRecentMsgEvent());
        if (listener != null) {
            listener.onPinChanged(pinned);
        }
    }
}
