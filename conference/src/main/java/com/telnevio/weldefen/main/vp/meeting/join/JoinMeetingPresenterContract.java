package com.telnevio.weldefen.main.vp.meeting.join;

import com.telnevio.core.base.BasePresenterContract;

/**
 * 加入会议Presenter契约类
 */
public interface JoinMeetingPresenterContract extends BasePresenterContract {
}
