/*
 * Handles the reply to a request for an SMS code. Both paths first hide the loading dialog.
 * onSuccess then reports success to the view. onComplete reports a failure carrying the reply's
 * message, or an empty message when there is no reply.
 */
package com.telnevio.weldefen.main.vp.verify;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.session.NotLoginCallback;

class SendSmsCallback extends NotLoginCallback<BaseEntity<Object>> {
    final VerifyCodePresenter presenter;

    SendSmsCallback(VerifyCodePresenter presenter, Context context, boolean showMessage, boolean silent) {
        super(context, showMessage, silent);
        this.presenter = presenter;
    }

    @Override
    public void onComplete(BaseEntity<Object> result) {
        super.onComplete(result);
        // 每个方法返回之后都要停止loading页面
        if (presenter.view != null) {
            presenter.view.hideLoading();
            String errorMsg = "";
            // A null reply yields an empty error message rather than null.
            if (result != null) {
                errorMsg = result.getMsg();
            }
            presenter.view.onSendSmsFailed(errorMsg);
        }
    }

    @Override
   public void onSuccess(BaseEntity<Object> result) {
        super.onSuccess(result);
        if (presenter.view != null) {
            presenter.view.hideLoading();
            presenter.view.onSendSmsSuccess();
        }
    }
}
