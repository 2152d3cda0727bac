package com.telnevio.weldefen.main.vp.debug;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.session.NotLoginCallback;

/**
 * Receives the log upload response as a NotLoginCallback and forwards the outcome to the
 * presenter's view while that view is attached.
 */
class UploadLogCallback extends NotLoginCallback<BaseEntity<Object>> {

    private final DebugPresenter presenter;

    /**
     * showMessage and silent go straight to NotLoginCallback; DebugPresenter passes false and
     * true.
     */
    UploadLogCallback(DebugPresenter presenter, Context context, boolean showMessage, boolean silent) {
        super(context, showMessage, silent);
        this.presenter = presenter;
    }

    @Override
    public void onComplete(BaseEntity<Object> response) {
        super.onComplete(response);
        if (presenter.isViewAttached()) {
            String errorMsg = response != null ? response.getMsg() : "";
            presenter.view.onUploadFailed(errorMsg);
        }
    }

    @Override
    public void onSuccess(BaseEntity<Object> response) {
        // The base handling runs first; then the view closes its dialog and shows the success
        // toast.
        super.onSuccess(response);
        if (presenter.isViewAttached()) {
            presenter.view.onUploadSuccess();
        }
    }
}
