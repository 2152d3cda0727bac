/*
 * Callbacks through which the presenter and save callback show a name and report saves.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

import com.telnevio.core.base.BaseView;

public interface NickNameModifyView extends BaseView {

    void onSaveSuccess(String nickName);

    void showNickName(String nickName);

    void onSaveFailed(String msg);
}
