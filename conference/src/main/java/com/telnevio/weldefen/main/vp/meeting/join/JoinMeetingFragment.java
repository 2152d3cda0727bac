/*
 * Builds the join-meeting screen and owns the state its helper classes share: the two input
 * fields, the join button and the isJoinConferencing flag. initView must keep its order: it reads
 * the page params from the arguments, finds the views and binds the click listener, attaches the
 * text watchers, and only then hands the params to the presenter. The presenter is created lazily
 * and talks back through a JoinMeetingViewImpl that wraps this fragment.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.ClearEditText;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.GoJoinMeetingPageParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JoinMeetingFragment extends BaseFragment {
    /**
     * Guards against double joins: JoinButtonClickListener sets it and
     * JoinMeetingViewImpl.onJoinFailed clears it.
     */
    boolean isJoinConferencing = false; //是否正在加入会议
    private JoinMeetingPresenter presenter;

    ClearEditText meetingIdEditText;
    ClearEditText nickNameEditText;
    Button joinButton;

    private GoJoinMeetingPageParams pageParams;

    public static JoinMeetingFragment newInstance() {
        return new JoinMeetingFragment();
    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        loadPageParams();

        initViews();

        addTextWatchers();

        // Runs after initViews and addTextWatchers so the fields and button exist if the presenter
        // writes to them through the view.
        applyPageParams();

    }

    private void initViews() {
        setMidTitleRes(R.string.join_the_meeting);

        addContentView(R.layout.page_join_meeting);

        meetingIdEditText = (ClearEditText) findView(R.id.cet_meeting_id);
        nickNameEditText = (ClearEditText) findView(R.id.cet_nick_name);
        joinButton = (Button) findView(R.id.btn_join_conference);

        joinButton.setOnClickListener(new JoinButtonClickListener(this));
    }

    private void loadPageParams() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("go_join_meeting_page_params");
            // Arguments without this key, or with another type under it, leave pageParams null,
            // and null is then passed to initPageData.
            if (serializable != null && serializable instanceof GoJoinMeetingPageParams) {
                this.pageParams = (GoJoinMeetingPageParams)serializable;
            }
        }
    }

    /**
     * 添加键值文本监听器
     */
    private void addTextWatchers() {
        this.meetingIdEditText.addTextChangedListener(new MeetingIdTextWatcher(this));

        this.nickNameEditText.addTextChangedListener(new NicknameTextWatcher(this));
    }

    /**
     * Passes the trimmed field texts to the presenter, which decides whether the join button is
     * enabled.
     */
    final void checkJoinButtonEnable() {
        getPresenter().updateJoinButtonEnable(getMeetingIdText(), getNicknameText());
    }
    /**
     * Creates the presenter and its JoinMeetingViewImpl on the first call and returns the same
     * instance afterwards.
     */
    final JoinMeetingPresenter getPresenter() {
        if (this.presenter == null) {
            JoinMeetingView view = new JoinMeetingViewImpl(this);
            this.presenter = new JoinMeetingPresenter(view);
        }
        return this.presenter;
    }
    /**
     * Both getters trim, so a field holding only spaces counts as empty here and in the checks
     * below.
     */
    final String getMeetingIdText() {
        return this.meetingIdEditText.getText().toString().trim();
    }
    final String getNicknameText() {
        return this.nickNameEditText.getText().toString().trim();
    }

    private void applyPageParams() {
        getPresenter().initPageData(this.pageParams);
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(this.presenter);
        return presenters;
    }

    /**
     * Focuses the first empty field, checking the meeting ID before the nickname, then puts the
     * cursor at its end and opens the keyboard. For example, ID "123" with an empty nickname
     * focuses the nickname field. With both fields filled, nothing is focused, but the button
     * state is refreshed in every case.
     */
    final void initSelectionAndSoftKeyboard() {
        Logger.info(tag, "initSelectionAndSoftKeyBoard");
        ClearEditText clearEditText = null;
        if (TextUtils.isEmpty(getMeetingIdText())) {
            clearEditText = meetingIdEditText;
        } else if (TextUtils.isEmpty(getNicknameText())) {
            clearEditText = nickNameEditText;
        }

        if (clearEditText != null) {
            clearEditText.setSelection(clearEditText.getText().length());
            showKeyboard(clearEditText, getActivity());
        }

        //设置加入按钮
        checkJoinButtonEnable();
    }

}
