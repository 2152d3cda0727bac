package com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo;

import com.telnevio.core.base.BasePresenterContract;

/**
 * @Desc 会议信息页面Presenter接口
 */

public interface ConfInfoPresenter extends BasePresenterContract {

}
