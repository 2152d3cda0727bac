/*
 * Contract for the participant operate bar: which bar is shown (host or ordinary), the checked
 * state of the switches, the visibility of the unmute and hand-up controls, and whether the "more"
 * operation is shown.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.base.BaseView;

/**
 * 参会成员操作栏视图
 */
public interface OperateBarView extends BaseView {

    void showHostOperateBar();

    void showOrdinaryParticipantBar();

    void setUnMuteEveryoneVisible(int visible);

    void setLockRoomChecked(boolean isChecked);

    void setHandUpToSpeakVisible(int visible);

    void setMuteEveryoneChecked(boolean isChecked);

    void setIfShowOperateMore(boolean ifShowOperateMore);
}
