package com.telnevio.weldefen.main.vp.meeting.inconf.main.participant;

import com.telnevio.core.base.BasePresenterContract;

/**
 * @Desc Participant页面Presenter接口
 */

public interface ParticipantPresenter extends BasePresenterContract {

}
