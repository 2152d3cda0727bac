/*
 * Handles the server reply to a nickname update. On success it stores the new name in
 * AccountMemory, posts a ModifyUserInfoEvent through the default EventBus, then lets the view
 * close the screen; on completion it passes the reply message to onSaveFailed. Both paths touch
 * the view only while the presenter reports it attached, so a closed screen is never called.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.event.ModifyUserInfoEvent;
import com.telnevio.weldefen.main.session.NotLoginCallback;

class SaveNickNameCallback extends NotLoginCallback<BaseEntity<Object>> {

    final NickNamePresenter presenter;
    final String nickName;
    SaveNickNameCallback(NickNamePresenter presenter, Context context, boolean showMessage,
                                boolean silent, String nickName){
        super(context, showMessage, silent);
        this.presenter = presenter;
        this.nickName = nickName;
    }

    @Override
    public void onComplete(BaseEntity<Object> entity) {
        super.onComplete(entity);
        if (presenter.isViewAttached()) {
            String msg = null;
            if (entity != null) {
                msg = entity.getMsg();
            }
            presenter.view.onSaveFailed(msg);
        }
    }

    @Override
    public void onSuccess(BaseEntity<Object> entity) {
        // The account update and event run even when the view is detached, so other screens still
        // learn the new name.
        super.onSuccess(entity);
        // 请求成功后更新本地账号的用户名
        AccountMemory.getInstance().updateUsername(nickName, true);
        // 发送用户信息修改事件
        ModifyUserInfoEvent event = new ModifyUserInfoEvent(null, nickName, null);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);

        if (presenter.isViewAttached()) {
            presenter.view.onSaveSuccess(nickName);
        }
    }
}
