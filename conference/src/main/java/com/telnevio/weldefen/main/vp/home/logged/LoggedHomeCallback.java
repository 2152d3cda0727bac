package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.base.BasePresenterContract;

/**
 * 视图任务执行接口
 */
public interface LoggedHomeCallback extends BasePresenterContract {

}
