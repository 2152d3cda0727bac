/*
 * Shows one conference's name, invite id, sponsor, state and join area, and offers copy, join and
 * share actions. onViewReady reads the conference from the arguments, binds the views, wires the
 * listeners, then asks a lazily built ConferenceDetailPresenter to load the conference. The
 * presenter drives the display through a callback that fills the text views, picks the blue
 * "processing" badge, the gray "over" badge or no badge, and toggles the join area. Copy and join
 * act on the invite id as currently shown, while share uses the fields of the stored conference.
 */
package com.weldefen.vp.meeting.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.data.database.biz.pojo.ConferencePojo;

import java.io.Serializable;

/**
 * 会议详情
 */
public class ConferenceDetailFragment extends BaseFragment {

    private LinearLayout stateLayout;
    private TextView stateDot;
    private TextView stateText;
    private TextView nameText;
    private TextView inviteIdText;
    private ImageView copyImage;
    private TextView sponsorText;
    private LinearLayout joinLayout;
    private Button joinButton;
    /**
     * Null when the arguments are missing or hold something other than a ConferencePojo;
     * loadConference is still called with it in that case.
     */
    private ConferencePojo conferencePojo;
    private ConferenceDetailPresenter presenter;

    public static ConferenceDetailFragment newInstance() {
        return new ConferenceDetailFragment();
    }

    /**
     * Only a ConferencePojo under "conference_pojo" is accepted; any other value leaves
     * conferencePojo unchanged.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable pojo = arguments.getSerializable("conference_pojo");
            if (pojo != null && pojo instanceof ConferencePojo) {
                conferencePojo = (ConferencePojo) pojo;
            }
        }
    }

    private void initView() {
        setMidTextRes(R.string.conference_detail);
        setRightBackground(R.drawable.ic_conf_detail_share); // 分享
        addContentView(R.layout.page_conference_detail);
        stateLayout = findView(R.id.layout_conf_state);
        stateDot = findView(R.id.tv_dot);
        stateText = findView(R.id.tv_conf_state);
        nameText = findView(R.id.tv_conf_name);
        inviteIdText = findView(R.id.tv_conf_invite_id);
        copyImage = findView(R.id.iv_copy);
        sponsorText = findView(R.id.tv_conference_sponsor_name);
        joinLayout = findView(R.id.layout_join_conference);
        joinButton = findView(R.id.btn_join_conference);
    }

    private void initListener() {
        copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the invite id from the text view, so it is whatever the presenter last set
                // through showConfInviteId, trimmed.
                getPresenter().copyInviteId(getActivity(),
                        inviteIdText.getText().toString().trim());
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().joinConference(getActivity(),
                        inviteIdText.getText().toString().trim());
            }
        });
    }

    private void showConference() {
        getPresenter().loadConference(getActivity(), conferencePojo);
    }

    /**
     * Built once on first use; the callback writes to the view fields, so it must not run before
     * initView has bound them.
     */
    private ConferenceDetailPresenter getPresenter() {
        if (presenter == null) {
            presenter = new ConferenceDetailPresenter(new ConferenceDetailPresenter.ConferenceDetailCallback() {
                @Override
                public void showConfName(String confName) {
                    LogUtils.info(tag, "showConfName confName=" + confName);
                    nameText.setText(confName);
                }

                @Override
                public void showConfInviteId(String confInviteId) {
                    LogUtils.info(tag, "showConfInviteId confInviteId=" + confInviteId);
                    inviteIdText.setText(confInviteId);
                }

                @Override
                public void showConfSponsorName(String confSponsorName) {
                    LogUtils.info(tag, "showConfSponsorName confSponsorName=" + confSponsorName);
                    sponsorText.setText(confSponsorName);
                }

                @Override
                public void showConfStateProcessing() {
                    LogUtils.info(tag, "showConfStateProcessing");
                    // Visibility is set again in each state method because notShowConfState may
                    // have made the layout invisible earlier.
                    stateLayout.setVisibility(View.VISIBLE);
                    stateLayout.setBackgroundResource(R.drawable.shape_conf_state_blue_bg);
                    stateDot.setBackgroundResource(R.drawable.shape_badge_blue);
                    stateText.setText(R.string.processing);
                    stateText.setTextColor(getResources().getColor(R.color.bg_common_button_normal));
                }

                @Override
                public void showConfStateOver() {
                    LogUtils.info(tag, "showConfStateOver");
                    stateLayout.setVisibility(View.VISIBLE);
                    stateLayout.setBackgroundResource(R.drawable.shape_conf_state_gray_bg);
                    stateDot.setBackgroundResource(R.drawable.shape_badge_gray);
                    stateText.setText(R.string.over);
                    stateText.setTextColor(getResources().getColor(R.color.weldefen_text_hint));
                }

                @Override
                public void notShowConfState() {
                    LogUtils.info(tag, "notShowConfState");
                    // INVISIBLE rather than GONE keeps the layout's space, so the views around it
                    // do not shift.
                    stateLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void setJoinConferenceButtonVisible(int visible) {
                    LogUtils.info(tag, "setJoinConferenceButtonVisible visible=" + visible);
                    // The value goes straight to setVisibility, so it must be View.VISIBLE,
                    // View.INVISIBLE or View.GONE.
                    joinLayout.setVisibility(visible);
                }
            });
        }
        return presenter;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Arguments are read first so conferencePojo is set before showConference hands it to the
        // presenter, and the views are bound before the listeners or the callback touch them.
        initArguments();
        initView();
        initListener();
        showConference();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // rightLayout holds the share icon set through setRightBackground in initView.
            case R.id.rightLayout: {
                // Sharing needs the stored conference; without it the click is logged and ignored.
                if (conferencePojo == null) {
                    LogUtils.error(tag, "click rightLayout mConferencePojo is null>error!");
                    return;
                }
                getPresenter().shareConference(getActivity(), conferencePojo.getConfName(),
                        conferencePojo.getConfInviteId());
                break;
            }
        }
    }
}
