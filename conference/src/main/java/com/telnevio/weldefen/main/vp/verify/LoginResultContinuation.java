/*
 * Runs on the UI thread after LoginTask finishes and reports the result to the presenter's view. A
 * faulted or cancelled task becomes a login failure carrying the error's message; anything else is
 * a success.
 */
package com.telnevio.weldefen.main.vp.verify;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.core.utils.ExceptionUtils;

class LoginResultContinuation implements Continuation<Void, Void> {
    final PhoneLoginCallback callback;

    LoginResultContinuation(PhoneLoginCallback phoneLoginCallback) {
        this.callback = phoneLoginCallback;
    }

    @Override
    public Void then(Task<Void> task) {
        if (task.isFaulted() || task.isCancelled()) {
            // Each branch checks that the view is still set before reporting, so a detached screen
            // gets no callback.
            if (this.callback.presenter.view != null) {
                this.callback.presenter.view
                        .onPhoneLoginFailed(ExceptionUtils.getMessage(task.getError()));
            }
        } else {
            if (this.callback.presenter.view != null) {
                this.callback.presenter.view.onPhoneLoginSuccess();
            }
        }
        // Returns null because the continuation yields Void.
        return null;
    }
}
