/*
 * Bottom sheet for the in-meeting participant panel: a count label above a ParticipantFragment
 * child placed in the panel layout. The sheet forwards its slide and state-change callbacks to
 * that child and sizes its peek height from the screen height. It owns no presenter to release.
 * setCount uses countText directly, so it needs onViewReady to have run first.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.base.bottomdialog.BaseBottomSheetDialogFragment;
import com.telnevio.core.utils.DensityUtils;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant.ParticipantFragment;

import java.util.List;

/**
 * 会议内容 主页面 参与人员面板
 */
public class ParticipantChatFragment extends BaseBottomSheetDialogFragment {
    private TextView countText;
    private FrameLayout panelLayout;

    private ParticipantFragment participantFragment;

    public static ParticipantChatFragment newInstance() {
        return new ParticipantChatFragment();
    }


    private void initContentView() {
        setTitleBarVisibility(View.GONE);
        addContentView(R.layout.dialog_participant_chat);

        countText = (TextView) findView(R.id.tv_participant_count);
        panelLayout = (FrameLayout) findView(R.id.layout_panel);
        // The count shows on opening; later changes come through InConfPresenter.updateParticipantCount.
        setCount(MediaSessionManager.getInstance().getSession().getParticipantListFromMemory().size());

        // The child is added to layout_panel through the child fragment manager, so its lifecycle
        // follows this sheet.
        participantFragment = ParticipantFragment.newInstance();
        FragmentUtils.addFragment(getChildFragmentManager(), participantFragment, R.id.layout_panel);
    }

    @Override
    protected void onSlide(View bottomSheet, float slideOffset) {
        super.onSlide(bottomSheet, slideOffset);
        // The child exists only after onViewReady, so slide and state callbacks that arrive
        // earlier are dropped.
        if (participantFragment != null) {
            participantFragment.onBottomSheetSlide(bottomSheet, slideOffset);
        }
    }

    @Override
    protected void onStateChanged(View bottomSheet, int newState) {
        super.onStateChanged(bottomSheet, newState);
        if (participantFragment != null) {
            participantFragment.onBottomSheetStateChanged(bottomSheet, newState);
        }
    }

    @Override
    public void onViewReady(View v, Bundle savedInstanceState) {
        initContentView();
    }

    @Override
    protected int getThemeResId() {
        return com.telnevio.core.R.style.ParticipantChatBottomSheetStyle;
    }

    @Override
    public int getPeekHeight() {
        // 总高度
        int screenHeight = DensityUtils.getScreenHeight(getActivity());

        // 状态栏高度
        int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());
        // If the status bar height is 0, the navigation bar height is used instead, and 72 px if
        // that is 0 too. Example: a 2400 px screen with both heights 0 falls back to 72. If
        // dimen_88_dip resolves to 264 px, the peek height is 2400 - 72 - 264 = 2064.
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtils.getNavigationBarHeight(getActivity());
        }

        if (statusBarHeight == 0) {
            statusBarHeight = 72;
        }

        return screenHeight - statusBarHeight - getResources().getDimensionPixelSize(R.dimen.dimen_88_dip);
    }

    @Override
    protected int getInitialState() {
        return 4;
    }

    @Override
    protected List<BasePresenter> getReleasables() {
        // This sheet owns no presenter, so it has nothing to hand over for release.
        return null;
    }

    /**
     * Height of the sheet's content: the sheet is laid out at the peek height (see onStart).
     */
    public int getContentHeight() {
        // Recomputed on each call, so it follows the current screen metrics.
        return getPeekHeight();
    }

    public void setCount(int count) {
        // Makes the label visible each time, then writes the count as plain decimal text, e.g. 12
        // becomes "12".
        countText.setVisibility(View.VISIBLE);
        countText.setText(count + "");
    }


    public void initViews() {
        // Does nothing until onViewReady has created the child.
        if (participantFragment != null) {
            participantFragment.hideLoading();
        }
    }
}
