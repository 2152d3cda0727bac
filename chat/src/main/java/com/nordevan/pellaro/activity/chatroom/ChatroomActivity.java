/*
 * Shared chat screen for one-to-one and group conversations. onCreate reads the conversation
 * target from the intent, builds the view, creates the presenters and asks for the first page of
 * history. History comes back through showHistory, which stores it in ChatSettingsManager and
 * hands it to the list adapter. The input box reports typing events through inputListener: an '@'
 * opens a member picker, a space tries to finish an '@' mention, and the clear icon swaps the
 * bottom bars. onNewIntent repeats the same read-and-load steps for a new conversation.
 */
package com.nordevan.pellaro.activity.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.GroupAtMemListActi;
import com.nordevan.pellaro.activity.chatroom.adapter.ChatMsgAdapter;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.cache.GroupMemberManager;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.chat.HistoryMsgPresenter;
import com.nordevan.pellaro.presenter.group.GroupCallback;
import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.AutofitTextView;
import com.nordevan.pellaro.view.ChatInputEditText;
import com.nordevan.pellaro.view.CommonDialog;

import java.util.List;

/**
 * 聊天室活动界面
 * 单聊和群聊共用的界面
 *
 */
public class ChatroomActivity extends ChatMsgReceiverActivity implements
        HistoryMsgPresenter.HistoryMsgView, GroupCallback {

    /**
     * Message input box; its events reach inputListener once bindListeners has run.
     */
    private ChatInputEditText inputEditText;
    private AutofitTextView sendButton;
    private RecyclerView recyclerView;
    /**
     * Created on the first showHistory call and refreshed, not replaced, on later calls.
     */
    private ChatMsgAdapter chatAdapter;
    /**
     * Recreated on every loadData call, so onNewIntent gets a fresh presenter.
     */
    protected HistoryMsgPresenter chatPresenter;
    private BurnMsgPresenter groupPresenter;

    /**
     * Code of the chat partner or group, taken from the "remote_code" extra; it keys the history
     * load and the group member lookup.
     */
    private String remoteCode;
    private int groupType;
    /**
     * Read from "is_troop"; it is passed to both the history load and the adapter.
     */
    private boolean isTroop;
    protected LinearLayout bottomSwitchLayout;
    protected LinearLayout bottomTextLayout;

    public ChatInputEditText.TextChangeListener inputListener = new ChatInputEditText.TextChangeListener() {
        @Override
        public void onTextChanged() {


        }

        @Override
        public void onClearIconToggled(View v, boolean show) {
            // The clear icon showing means the box has text, so the switch bar is shown in place
            // of the text bar.
            setBottomSwitchVisible(show);
        }

        @Override
        public void onAtTyped() {
            LogUtils.debug(TAG, "mInputMsgClearEditText textInputAt");
            // The keyboard is hidden before the member picker opens over this screen.
            hideSoftKeyBoard();
            openAtMemberList();
        }

        @Override
        public void onSpaceTyped() {
            LogUtils.debug(TAG, "mInputMsgClearEditText textDeleteBlank");
            // A space may end a typed name, so the mention is checked here.
            completeAtMention();
        }
    };

    /**
     * Requests history for the current target with a page size of 50; isFirstTime is true on every
     * call made from this class.
     */
    private void loadHistory(boolean isFirstTime) {
        chatPresenter.loadHistoryMsg(isTroop, remoteCode, 50, isFirstTime, true);
    }

    /**
     * Leaves the fields as they were when the intent has no extras: null, 0 and false on the first
     * create, or the previous conversation's values after onNewIntent.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.debug(TAG, "getIntentExtras bundle为空");
            return;
        }
        remoteCode = bundle.getString("remote_code");
        groupType = bundle.getInt("group_type");
        isTroop = bundle.getBoolean("is_troop");
    }

    /**
     * Exactly one of the two bottom bars is visible at any time; each branch shows one and hides
     * the other.
     */
    private void setBottomSwitchVisible(boolean visible) {
        if (visible) {
            this.bottomSwitchLayout.setVisibility(View.VISIBLE);
            this.bottomTextLayout.setVisibility(View.GONE);
        } else {
            this.bottomSwitchLayout.setVisibility(View.GONE);
            this.bottomTextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setContentView must come before every findViewById call. bindListeners must run last,
     * because it uses the input box and send button found here.
     */
    private void initView() {
        setLeftTvBackground(R.drawable.ic_title_bar_back);
        setContentView(R.layout.page_chatroom);

        initRecyclerView();
        this.inputEditText = (ChatInputEditText) findViewById(R.id.et_input_msg);
        this.bottomSwitchLayout = (LinearLayout) findViewById(R.id.lay_chat_bottom_switch_btn);
        this.bottomTextLayout = (LinearLayout) findViewById(R.id.lay_chat_buttom_AutofitTxt);
        this.sendButton = (AutofitTextView) findViewById(R.id.btn_send_msg);

        bindListeners();
    }

    private void bindListeners() {
        // Send clicks go to this activity's onClick, which then calls sendMessage.
        this.sendButton.setOnClickListener(this);
        this.inputEditText.setTextChangedListener(inputListener);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_chat);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Both presenters take this activity as their view and report back through the HistoryMsgView
     * and GroupCallback methods.
     */
    private void initPresenters() {
        groupPresenter = new BurnMsgPresenter(this);
        chatPresenter = new HistoryMsgPresenter(this);
    }

    private void sendMessage() {

    }

    /**
     * Sends the current target code to the member picker and starts it for a result with request
     * code 1.
     */
    private void openAtMemberList() {
        Intent intent = new Intent(this, GroupAtMemListActi.class);
        Bundle bundle = new Bundle();
        bundle.putString("remote_code", this.remoteCode);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    /**
     * 输入空格时检查"@"与光标之间的文字是否匹配某个群成员名,
     * 匹配则删除"@"到光标之间的内容,并把光标移到原"@"的位置
     */
    private void completeAtMention() {
        // Any exception thrown in here, such as an out-of-range index or a missing member list, is
        // printed and the input is left as it was.
        try {
            int atIndex;
            int deleteIndex = 0;
            int selectionIndex = this.inputEditText.getSelectionStart();
            String content = this.inputEditText.getText().toString();
            // Only text before the cursor is searched, so an '@' after the cursor is ignored.
            String beforeSelectionIndexStr = content.substring(0, selectionIndex);

            LogUtils.debug(TAG, "beforeSelectionIndexStr --> " + beforeSelectionIndexStr);

            if ((atIndex = beforeSelectionIndexStr.lastIndexOf('@')) != -1) {
                // The text between the '@' and the cursor is trimmed. For example, with "hi @bob "
                // and the cursor at 8, atIndex is 3 and userName is "bob".
                String userName = content.substring(atIndex + 1, selectionIndex).trim();
                LogUtils.debug(TAG, "sub username --> " + userName + " atIndex--> " + atIndex + " selectionIndex--> " + selectionIndex);

                List<GroupMember> gms = GroupMemberManager.getInstance()
                        .get(this.remoteCode)
                        .getMembers();
                if (gms != null && gms.size() > 0) {
                    for (GroupMember gm : gms) {
                        String usernameinlist = gm.getUsername();
                        // The match is a substring test on the member's name, so "bob" matches a
                        // member named "bobby". An empty name after '@' never matches, and the
                        // first matching member ends the loop.
                        if (!TextUtils.isEmpty(userName) && usernameinlist.contains(userName)) {
                            //如果有 把@ 到光标之间的内容都拿掉
                            String part1 = content.substring(0, atIndex);
                            String part2 = content.substring(selectionIndex, content.length());
                            // Continuing the example, part1 is "hi " and part2 is "", so the box
                            // becomes "hi " and the cursor moves to 3, where the '@' was.
                            String deleteContent = part1 + part2;
                            deleteIndex = atIndex;
                            //填充上去
                            this.inputEditText.setText(deleteContent);
                            this.inputEditText.setSelection(deleteIndex);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotViewableTip() {
        // Non-cancelable dialog shown when some recipients cannot see the message; the OK listener
        // itself does nothing.
        new CommonDialog(this).builder()
                .setCancelable(false)
                .setMsg(getString(R.string.not_viewable_send_msg_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();
    }

    /**
     * Presenters are created before the load, because loadHistory calls chatPresenter.
     */
    protected void loadData() {
        initPresenters();
        loadHistory(true);
    }

    @Override
    public void showToast(int resId) {
        toast(resId);
    }

    @Override
    public void showHistory(List<ChatMsg> data) {
        LogUtils.debug(TAG, "showHistoryChatMsg");
        // The list is stored first and then read back, so the adapter is built on the list held by
        // ChatSettingsManager, not directly on the argument.
        ChatSettingsManager.getInstance().setChatMsgList(data);
        List<ChatMsg> chatMsgList = ChatSettingsManager.getInstance().getChatMsgList();
        if (chatAdapter == null) {
            chatAdapter = new ChatMsgAdapter(this, isTroop, chatMsgList);
            recyclerView.setAdapter(chatAdapter);
        } else {
            // On later loads the existing adapter is refreshed instead of being set again.
            chatAdapter.refreshData();
        }
    }

    @Override
    public void onChatMsgPosition(List<ChatMsg> list, int position) {

    }

    @Override
    public void onCanSendUserCodeList(List<User> inGroupList, List<String> notInGroupList) {
        LogUtils.debug(TAG, "getCanSendUserCodeListResult");
        // Shows the tip only if at least one user code is outside the group; an empty or missing
        // list shows nothing.
        if (!ListUtils.isEmpty(notInGroupList)) {
            showNotViewableTip();
        }
    }

    @Override
    public void onChatMsgLoaded(List<ChatMsg> chatMsgList, boolean isFirstLoad) {

    }

    @Override
    public void onChatMsgReceived(List<ChatMsg> chatMsgList) {

    }

    @Override
    public void onClick(View v) {
        // super handles any clicks of its own first; only the send button is handled here.
        super.onClick(v);

        if (v.getId() == R.id.btn_send_msg) {
            LogUtils.debug(TAG, "点击发送消息按钮");
            sendMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before loadData, which needs remoteCode and isTroop.
        readIntentExtras();
        initView();
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that readIntentExtras, which calls getIntent, sees the new intent
        // instead of the one that first started the activity.
        setIntent(intent);
        readIntentExtras();
        loadData();
    }
}
