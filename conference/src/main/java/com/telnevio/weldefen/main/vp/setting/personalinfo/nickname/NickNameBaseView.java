/*
 * Empty interface that only extends BasePresenterContract; NickNamePresenter implements it.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

import com.telnevio.core.base.BasePresenterContract;

public interface NickNameBaseView extends BasePresenterContract {
}
