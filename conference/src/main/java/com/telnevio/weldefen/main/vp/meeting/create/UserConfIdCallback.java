/*
 * Handles the account reply that carries the user's personal conference id. A null entity, null
 * payload or empty id is ignored; otherwise the id is shown on the attached view and saved into
 * AccountMemory.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.session.NotLoginCallback;

class UserConfIdCallback extends NotLoginCallback<BaseEntity<Account>> {

    final CreateMeetingPresenter presenter;

    UserConfIdCallback(CreateMeetingPresenter presenter, Context context, boolean showMessage, boolean silent) {
        super(context, showMessage, silent);
        this.presenter = presenter;
    }

    @Override
    public void onComplete(BaseEntity<Account> objectBaseEntity) {
        super.onComplete(objectBaseEntity);
    }

    @Override
    public void onSuccess(BaseEntity<Account> objectBaseEntity) {
        super.onSuccess(objectBaseEntity);

        if (objectBaseEntity == null) {
            return;
        }

        Account account = objectBaseEntity.getPayload();
        if (account == null) {
            return;
        }

        String prodId = account.getUserConferenceId();
        if (!TextUtils.isEmpty(prodId)) {
            // The memory update still runs when no view is attached, so the id is kept even if the
            // screen has gone.
            if (presenter.isViewAttached()) {
                presenter.view.showUserConfId(prodId);
            }
            AccountMemory.getInstance().updateUserConferenceId(prodId, true);
        }
    }
}
