/*
 * Builds the create-meeting form and wires it to a lazily created CreateMeetingPresenter, whose
 * view is a CreateMeetingViewCallback bound back to this fragment. initView runs in a fixed order:
 * views are looked up first, listeners are bound to them, and then the presenter loads initial
 * data and the keyboard opens on the topic field. The package-private fields are shared with the
 * listener and callback classes, which read the inputs and write creatingMeeting and
 * usePersonalConfId.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.view.ClearEditText;
import com.telnevio.core.view.SwitchView;
import com.telnevio.weldefen.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起会议(创建会议)页面
 */
public class CreateMeetingFragment extends BaseFragment {

    ClearEditText topicEdit;

    ClearEditText nickNameEdit;

    TextView confIdText;

    SwitchView personalConfSwitch;

    private Button startMeetingButton;

    /**
     * Set by PersonalConfSwitchListener; when true, the start click sends the id stored in the
     * switch's tag.
     */
    boolean usePersonalConfId;

    /**
     * Guards against duplicate create requests: the start click sets it to true, and only
     * onCreateFailed resets it to false.
     */
    boolean creatingMeeting = false;

    private CreateMeetingPresenter presenter;

    public static CreateMeetingFragment newInstance() {
        return new CreateMeetingFragment();
    }

    final CreateMeetingPresenter getPresenter() {
        if (presenter == null) {
            presenter = new CreateMeetingPresenter(new CreateMeetingViewCallback(this));
        }
        return presenter;
    }

    final String getTopicText() {
        return topicEdit.getText().toString().trim();
    }

    private void loadData() {
        getPresenter().initData();
        showKeyboard(topicEdit, getActivity());
    }

    private void bindListeners() {
        startMeetingButton.setOnClickListener(new StartMeetingClickListener(this));

        personalConfSwitch.setOnStateChangedListener(new PersonalConfSwitchListener(this));
    }

    private void initViews() {
        setMidTitleRes(R.string.create_meeting);

        addContentView(R.layout.page_create_meeting);
        topicEdit = (ClearEditText) findView(R.id.cet_meeting_topic);
        nickNameEdit = (ClearEditText) findView(R.id.cet_nick_name);
        confIdText = (TextView) findView(R.id.tv_conf_id);
        personalConfSwitch = (SwitchView) findView(R.id.switch_use_personal_conf_id);

        // Disabled until showUserConfId receives a non-empty personal id.
        personalConfSwitch.setEnable(false);
        startMeetingButton = (Button) findView(R.id.btn_start_meeting);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);

        return presenters;
    }
}
