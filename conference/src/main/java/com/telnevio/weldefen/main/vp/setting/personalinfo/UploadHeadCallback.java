/*
 * Handles the server reply to an avatar upload. On success it unwraps the payload, stores its URL
 * in AccountMemory, posts a RefreshEvent so PersonalInfoFragment reloads the avatar, and notifies
 * the view. A null entity or a null payload is reported to the view as a failure with a fixed
 * message.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.account.ReplaceHead;
import com.telnevio.weldefen.main.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

class UploadHeadCallback extends NotLoginCallback<BaseEntity<ReplaceHead>> {
    final PersonalInfoPresenterImpl presenter;

    UploadHeadCallback(PersonalInfoPresenterImpl presenter, Context context, boolean showMessage, boolean silent) {
        // The showMessage and silent flags go unchanged to NotLoginCallback, along with the
        // topmost activity passed in as the context.
        super(context, showMessage, silent);
        this.presenter = presenter;
    }

    @Override
    public void onComplete(BaseEntity<ReplaceHead> replaceHeadBaseEntity) {
        super.onComplete(replaceHeadBaseEntity);
        String msg = replaceHeadBaseEntity != null ? replaceHeadBaseEntity.getMsg() : null;
        if (presenter.isViewAttached()) {
            presenter.view.onModifyAvatarFailed(msg);
        }
    }

    @Override
    public void onSuccess(BaseEntity<ReplaceHead> replaceHeadBaseEntity) {
        // super runs first, so NotLoginCallback's own handling happens before this class reports
        // anything to the view.
        super.onSuccess(replaceHeadBaseEntity);
        if (replaceHeadBaseEntity == null) {
            if (presenter.isViewAttached()) {
                presenter.view.onModifyAvatarFailed("replaceHeadBaseEntity is null");
            }
            return;
        }
        ReplaceHead replaceHead = replaceHeadBaseEntity.getPayload();
        if (replaceHead == null) {
            if (presenter.isViewAttached()) {
                presenter.view.onModifyAvatarFailed("replaceHead is null");
            }
            return;
        }

        String headUrl = replaceHead.getUrl();
        // The URL is stored before the event is posted because the fragment's handler reads the
        // avatar back from AccountMemory.
        AccountMemory.getInstance().updateAvatar(headUrl, true);
        EventBus.getDefault().post(new RefreshEvent());
        // The view may have detached during the network call; the stored URL and the posted event
        // above still take effect.
        if (presenter.isViewAttached()) {
            presenter.view.onModifyAvatarSuccess(headUrl);
        }
    }
}
