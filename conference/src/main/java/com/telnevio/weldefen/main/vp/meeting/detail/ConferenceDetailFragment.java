/*
 * Shows one conference's details and hands user actions to a lazily created
 * ConferenceDetailPresenter, whose view is a ConferenceDetailViewCallback writing into this
 * fragment's package-private widgets. initView parses the pojo from the arguments before building
 * views and binding listeners, so bindConference receives it last. Copy, join and the share icon
 * each read the pojo or the displayed invite id and call the matching presenter method. Back
 * presses finish the hosting activity.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议详情页面 V层
 */
public class ConferenceDetailFragment extends BaseFragment {

    // 会议相关参数
    private ConferencePojo conferencePojo;

    // 会议状态(是否可见)
    LinearLayout confStateLayout;
    // 会议状态点状标识
    TextView statusDotView;
    // 会议状态
    TextView confStateText;
    // 会议标题
    TextView confNameText;
    // 会议邀请ID
    TextView inviteIdText;
    // 复制按钮
    private ImageView copyButton;
    // 会议发起者姓名
    TextView sponsorNameText;
    // 加入会议布局
    LinearLayout joinLayout;
    // 加入会议按钮
    private Button joinButton;

    // presenter
    private ConferenceDetailPresenter presenter;

    public static ConferenceDetailFragment newInstance() {
        return new ConferenceDetailFragment();
    }

    /**
     * Leaves conferencePojo null when there are no arguments, no conference_pojo entry, or an
     * entry of another type; the share click checks for that null before use.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable conferencePojoSer = bundle.getSerializable("conference_pojo");
            if (conferencePojoSer != null && conferencePojoSer instanceof ConferencePojo) {
                conferencePojo = (ConferencePojo) conferencePojoSer;
            }
        }
    }

    /**
     * Created on first use, so the listeners and initView share one presenter instance.
     */
    final ConferenceDetailPresenter getPresenter() {
        if (presenter == null) {
            presenter = new ConferenceDetailPresenter(new ConferenceDetailViewCallback(this));
        }

        return presenter;
    }

    /**
     * Runs after initViews, so the presenter's view calls find the widgets already looked up.
     */
    private void loadConferenceDetail() {
        getPresenter().bindConference(getActivity(), conferencePojo);
    }

    private void bindListeners() {
        copyButton.setOnClickListener(new CopyInviteIdClickListener(this));
        joinButton.setOnClickListener(new JoinConferenceClickListener(this));
    }

    private void initViews() {
        setMidTitleRes(R.string.conference_detail);
        setRightIcon(R.drawable.ic_conf_detail_share);
        addContentView(R.layout.page_conference_detail);

        confStateLayout = (LinearLayout) findView(R.id.layout_conf_state);
        statusDotView = (TextView) findView(R.id.tv_dot);
        confStateText = (TextView) findView(R.id.tv_conf_state);
        confNameText = (TextView) findView(R.id.tv_conf_name);
        inviteIdText = (TextView) findView(R.id.tv_conf_invite_id);
        copyButton = (ImageView) findView(R.id.iv_copy);
        sponsorNameText = (TextView) findView(R.id.tv_conference_sponsor_name);
        joinLayout = (LinearLayout) findView(R.id.layout_join_conference);
        joinButton = (Button) findView(R.id.btn_join_conference);
    }

    /**
     * Finishes the activity after the base back handling, so leaving the fragment also closes the
     * detail screen.
     */
    @Override
    protected void onBackClick() {
        super.onBackClick();
        getActivity().finish();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        parseArguments();
        initViews();
        bindListeners();
        loadConferenceDetail();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);

        return presenters;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the right title icon is handled here; the copy and join buttons have their own
        // listeners.
        if (id == R.id.rightLayout) { // 右侧分享图标
            if (conferencePojo == null) {
                Logger.error(tag, "click rightLayout mConferencePojo is null>error!");
                return;
            }
            // Shares the name and invite id from the pojo, not the text currently displayed.
            getPresenter().shareConference(getActivity(), conferencePojo.getConfName(),
                    conferencePojo.getConfInviteId());
        }
    }
}
