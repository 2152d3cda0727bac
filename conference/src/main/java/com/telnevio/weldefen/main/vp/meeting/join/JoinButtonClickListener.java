/*
 * Handles taps on the join button by dropping rapid repeat taps and refusing a second join while
 * one is in progress, using a flag shared with the fragment. It then reads the trimmed meeting ID
 * and nickname and hands them to the presenter.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import android.view.View;

import com.telnevio.core.utils.FastClickUtils;
import com.telnevio.core.utils.Logger;

/**
 * 点击加入会议按钮
 */
class JoinButtonClickListener implements View.OnClickListener {
    private final JoinMeetingFragment fragment;

    JoinButtonClickListener(JoinMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Returns early when FastClickUtils reports another click within 1000 ms.
        if (FastClickUtils.isFastClickWithin(1000)) {
            return;
        }
        JoinMeetingFragment fragment = this.fragment;
        if (fragment.isJoinConferencing) {
            Logger.warn(fragment.tag, "mJoinConferenceButton onClick isJoinConferencing is true warn!");
            return;
        }
        // Set before the presenter call so later taps stop at the guard above;
        // JoinMeetingViewImpl.onJoinFailed clears it again.
        fragment.isJoinConferencing = true;
        fragment.hideKeyboardCompat();

        JoinMeetingPresenter presenter = fragment.getPresenter();
        String inputMeetId = fragment.getMeetingIdText();
        String nickname = fragment.getNicknameText();

        // 加入会议
        presenter.joinConference(fragment.getActivity(), inputMeetId, nickname);
    }
}
