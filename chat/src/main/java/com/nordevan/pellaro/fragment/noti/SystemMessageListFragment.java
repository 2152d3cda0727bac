/*
 * Shows the system message list, whose items use remote code "99". loadData builds a
 * HistoryPresenter, whose callback replaces the whole list, and a BurnMsgPresenter used for copy
 * and delete. ChatMsgUpdateEvent events for "99" append or remove single messages, and the
 * title-bar button clears the history. On both pause and resume, the unread count for "99" is
 * cleared in the background and RefreshChatEvent is posted; resume also cancels the matching
 * notification.
 */
package com.nordevan.pellaro.fragment.noti;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.fragment.adapter.notification.ChatMsgAdapterListeners;
import com.nordevan.pellaro.fragment.adapter.notification.SystemMessageAdapter;
import com.nordevan.pellaro.manager.CallNotifier;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.HistoryPresenter;
import com.nordevan.pellaro.presenter.callback.GroupCallback;
import com.nordevan.pellaro.presenter.chat.ChatBizPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 系统消息界面.
 */

public class SystemMessageListFragment extends BaseNotificationListFragment {

    private HistoryPresenter historyPresenter;
    private BurnMsgPresenter messageOperator;
    /**
     * Created lazily by initRecyclerView, which also attaches it to recyclerView; fetch it through
     * that method.
     */
    private SystemMessageAdapter messageAdapter;
    private ChatBizPresenter linkOpener;

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void copyMessage(ChatMsg msg) {
        LogUtils.log(tag, "copyToClipboard");
        messageOperator.copyToClipboard(msg);
    }

    @Override
    protected void showMessages(List<ChatMsg> msg) {
        LogUtils.log(tag, "setAdapter");
        // The first call may create and attach the adapter; its contents are then fully replaced
        // by msg.
        SystemMessageAdapter adapter = initRecyclerView();
        adapter.clear();
        adapter.addAll(msg);
        adapter.refresh();
    }

    @Override
    protected void loadData() {
        super.loadData();
        initHistoryPresenter();
        initMessageOperator();
        // History arrives through showHistoryChatMsg; no progress dialog is shown here.
        historyPresenter.loadHistory();
    }

    @Override
    protected void deleteMessage(ChatMsg msg) {
        LogUtils.log(tag, "deleteChatMsg");
        // Deletes immediately without a confirmation dialog.
        messageOperator.deleteChatMsg(msg);
    }

    @Override
    protected void setupTitleBar() {
        setMidTextRes(R.string.message_center);
        setRightBackground(R.drawable.butn_clearmsg);
    }

    @Override
    protected void editMessage(ChatMsg chatMsg) {
        // Only logs a warning; canEdit returns false, so the menu never offers edit.
        LogUtils.log(tag, "editBulletin no edit operate>warn!");
    }

    @Override
    protected boolean canCopy() {
        return true;
    }

    @Override
    protected boolean canEdit() {
        return false;
    }

    @Override
    protected boolean canDelete() {
        return true;
    }

    @Override
    protected View createEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.view_system_message_list_empty, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on both pause and resume, so the unread state is cleared when the screen opens and
        // again when it leaves.
        clearUnread();
    }

    @Override
    public void onResume() {
        super.onResume();
        clearUnread();
        // Cancels the notification for the same "99" code.
        CallNotifier.cancelNotification("type_message", "99");
    }

    /**
     * 清除红点
     */
    private void clearUnread() {
        // The work runs on the background executor. RefreshChatEvent is posted only after the
        // database clear, so subscribers reload with the cleared count.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                DatabaseManager.getBiz(GroupNameBiz.class).clearUnread("99");
                EventBus.getDefault().post(new RefreshChatEvent());
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right button, given a background in setupTitleBar, clears the whole history.
        if (v.getId() == R.id.rightLayout) {
            LogUtils.log(tag, "clear sys mesage");
            clearMessages();
        }
    }

    /******************************* message operator begin ********************************************/

    private void initMessageOperator() {
        messageOperator = new BurnMsgPresenter(new GroupCallback() {
            @Override
            public void showToast(int messageRes) {
                showToastRes(messageRes);
            }

            @Override
            public void onMembersLoaded(List<User> list, List<String> ekeyList) {
            }
        });
    }

    /******************************* message operator end ********************************************/

    public void onEventMainThread(ChatMsgUpdateEvent msgUpdateEvent) {
        LogUtils.log(tag, "receive EBReceiveMsg");
        final String remoteCode = msgUpdateEvent.getRemoteCode();
        final int action = msgUpdateEvent.getAction();
        final ChatMsg chatMsg = msgUpdateEvent.getChatMsg();
        LogUtils.log(tag, "onEventMainThread->EBReceiveMsg remoteCode=" + remoteCode);
        // Events with no code or no message are dropped first; after that, any code other than
        // "99" is ignored.
        if (TextUtils.isEmpty(remoteCode) || chatMsg == null) {
            LogUtils.log(tag, "参数为空 remoteCode=" + remoteCode + ",chatMsg=" + chatMsg);
            return;
        }

        if (!"99".equals(remoteCode)) {
            return;
        }

        // Action 1 appends the message, action 3 removes it by id, and any other action is
        // ignored.
        if (action == 1) {
            addMessage(chatMsg);
        } else if (action == 3) {
            removeMessage(chatMsg);
        }
    }

    private ChatBizPresenter getLinkOpener() {
        if (linkOpener == null) {
            linkOpener = new ChatBizPresenter(null);
        }
        return linkOpener;
    }

    /**
     * 添加一条消息.
     */
    private void addMessage(ChatMsg chatMsg) {
        SystemMessageAdapter systemMessageAdapter = initRecyclerView();
        // Appended to the end of the adapter data; this method does not check for duplicates.
        systemMessageAdapter.add(chatMsg);
        systemMessageAdapter.refresh();
    }

    /**
     * 删除消息.
     */
    public void removeMessage(ChatMsg chatMsg) {
        LogUtils.log(tag, "deleteChatMsg");
        if (chatMsg == null) {
            LogUtils.log(tag, "deleteChatMsg 参数为空 chatMsg=" + null);
            return;
        }

        String msgId = chatMsg.getId();
        if (TextUtils.isEmpty(msgId)) {
            LogUtils.log(tag, "deleteChatMsg msgId为空");
            return;
        }

        SystemMessageAdapter adapter = initRecyclerView();
        List<ChatMsg> histroyChatMsgList = adapter.getDataList();
        if (histroyChatMsgList == null || histroyChatMsgList.size() == 0) {
            LogUtils.log(tag, "deleteChatMsg histroyChatMsgList为空");
            return;
        }

        int position = -1;
        // Scans from the end, so with repeated ids the last occurrence is removed: ids [a,b,a]
        // removing a drops index 2.
        for (int index = histroyChatMsgList.size() - 1; index >= 0; index--) {
            ChatMsg listMsg = histroyChatMsgList.get(index);
            String listMsgId = listMsg.getId();
            if (msgId.equals(listMsgId)) {
                position = index;
                break;
            }
        }

        // position stays -1 when no id matches, so nothing is removed.
        if (position >= 0 && position < histroyChatMsgList.size()) {
            adapter.removeAt(position);
            adapter.refresh();
        }
    }

    private SystemMessageAdapter initRecyclerView() {
        if (messageAdapter == null) {
            messageAdapter = new SystemMessageAdapter(getActivity());
            messageAdapter.setOnUrlClickListener(new ChatMsgAdapterListeners.UrlClickListener() {
                @Override
                public void onUrlClick(View view, String url) {
                    LogUtils.log(tag, "onUrlClick url=" + url);
                    getLinkOpener().openUrl(getActivity(), url, true, false);
                }
            });
            messageAdapter.setOnItemLongClickListener(new ChatMsgAdapterListeners.ItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, float x, float y, ChatMsg chatMsg) {
                    LogUtils.log(tag, "onItemLongClick");
                    showItemMenu(view, x, y, chatMsg);
                }
            });
            recyclerView.setAdapter(messageAdapter);
        }
        return messageAdapter;
    }

    /**
     * 清空消息.
     */
    private void clearMessages() {
        // historyPresenter is created in loadData during onViewReady.
        historyPresenter.clearHistory();
    }

    /**
     * 初始化消息记录.
     */
    private void initHistoryPresenter() {
        // Each history load replaces the whole list through showMessages.
        historyPresenter = new HistoryPresenter(new HistoryPresenter.HistoryCallback() {
            @Override
            public void showHistoryChatMsg(List<ChatMsg> chatMsgList) {
                LogUtils.log(tag, "showHistoryChatMsg");
                showMessages(chatMsgList);
            }
        });
    }

}
