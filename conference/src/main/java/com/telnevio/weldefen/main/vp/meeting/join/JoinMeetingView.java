/*
 * Callbacks the presenter uses to drive the join screen: filling the fields, enabling the button,
 * focusing input and reporting the join result.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import com.telnevio.core.base.BaseView;

/**
 * 加入会议页面的视图接口，由JoinMeetingViewImpl实现
 */
public interface JoinMeetingView extends BaseView {
    void setJoinButtonEnable(boolean enable);

    void showConferenceId(String meetingId);
    void showNickname(String nickname);
    void initSelectionAndSoftKeyboard();

    void onJoinSuccess();
    void onJoinFailed(String msg);
}
