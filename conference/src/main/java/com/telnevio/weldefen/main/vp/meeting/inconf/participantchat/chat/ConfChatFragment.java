/*
 * Chat screen inside the conference. When its view is set up it first hides the inherited title
 * bar and then runs the chat list setup step.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.chat;

import android.os.Bundle;
import android.view.View;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.weldefen.main.vp.meeting.inconf.BaseInConfFragment;

import java.util.List;

public class ConfChatFragment extends BaseInConfFragment {
    public static ConfChatFragment newInstance() {
        return new ConfChatFragment();
    }

    private void hideContent() {
        setTitleBarVisibility(View.GONE);
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        // The base fragment gets null here rather than an empty list, so it has no presenters to
        // manage.
        return null;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        hideContent();
        setupChatList();
    }

    private void setupChatList() {
    }

}
