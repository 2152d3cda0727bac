/*
 * Handles the server reply to a phone login request. Whenever a view is attached, onComplete
 * reports a failure carrying the reply's message. onSuccess checks that the reply and its account
 * are present, then saves the account with LoginTask on a background executor. It reports the
 * outcome through LoginResultContinuation on the UI thread. phoneNumber is kept for LoginTask,
 * which stores its digest.
 */
package com.telnevio.weldefen.main.vp.verify;

import android.content.Context;

import bolts.Task;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.session.NotLoginCallback;

class PhoneLoginCallback extends NotLoginCallback<BaseEntity<Account>> {
    final String phoneNumber;
    final VerifyCodePresenter presenter;


    PhoneLoginCallback(VerifyCodePresenter presenter, Context context,
                       boolean showMessage, boolean silent, String phoneNumber) {
        super(context, showMessage, silent);
        this.presenter = presenter;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onComplete(BaseEntity<Account> result) {
        super.onComplete(result);
        if (presenter.view != null) {
            // Without a reply body the failure message is empty; otherwise the server's msg is
            // passed on.
            String errorMsg = "";
            if (result != null) {
                errorMsg = result.getMsg();
            }
            presenter.view.onPhoneLoginFailed(errorMsg);
        }
    }

    @Override
    public void onSuccess(final BaseEntity<Account> result) {
        super.onSuccess(result);
        // A null reply and a null payload each end with their own failure message, and no account
        // is saved.
        if (result == null) {
            if (presenter.view != null) {
                presenter.view.onPhoneLoginFailed("phoneLogin " +
                        "BaseEntity is null>error!");
            }
            return;
        }

        Account account = result.getPayload();
        if (account == null) {
            if (presenter.view != null) {
                presenter.view.onPhoneLoginFailed("phoneLogin " +
                        "account is null>error!");
            }
            return;
        }

        // Saving runs off the UI thread, and the continuation comes back to the UI thread before
        // touching the view.
        Task.call(new LoginTask(this, account), Task.BACKGROUND_EXECUTOR)
                .continueWith(new LoginResultContinuation(this), Task.UI_THREAD_EXECUTOR);
    }
}
