/*
 * Conference chat page, shown as the second tab of ParticipantChatActivity; when its view is
 * ready, it hides the title bar and adds the chat layout as its content.
 */
package com.weldefen.vp.meeting.inconf.participantchat.chat;

import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.fragment.BaseFragment;

/**
 * 功能：会议聊天页面
 *
 */
public class ConfChatFragment extends BaseFragment {

    public static ConfChatFragment newInstance(Bundle bundle) {
        ConfChatFragment fragment = new ConfChatFragment();
        // A null bundle leaves the arguments unset rather than empty.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        initView();
        initData();
    }

    private void initView() {
        setTitleWithRegisterBarVisibility(View.GONE);
        addContentView(R.layout.page_chat);
    }

    private void initData() {

    }
}
