/*
 * Builds the home page shown before login. It has a settings icon on the left and two buttons, and
 * it hands joining, creating and opening settings to the presenter from BaseHomeFragment.
 * onViewReady runs the base setup first, then initViews sets the white background, inflates the
 * visitor layout and wires both buttons. No list, events or data loading are involved.
 */
package com.weldefen.vp.home.visitor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nordevan.pellaro.R;
import com.weldefen.vp.home.BaseHomeFragment;

/**
 * 游客(未登录)首页
 */
public class VisitorHomeFragment extends BaseHomeFragment {

    private Button joinMeetingButton;
    private Button createMeetingButton;

    private void initViews() {
        setLeftImage(R.drawable.ic_weldefen_setting);
        setContentBackgroundResource(R.color.white);
        addContentView(R.layout.page_visitor_home);

        joinMeetingButton = findView(R.id.btn_join_meeting);
        createMeetingButton = findView(R.id.btn_create_meeting);

        joinMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().joinMeeting(getActivity());
            }
        });

        createMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().createMeeting(getActivity());
            }
        });
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        initViews();
    }

    @Override
    protected void onLeftClick() {
        getPresenter().openSettings(getActivity());
    }
}
