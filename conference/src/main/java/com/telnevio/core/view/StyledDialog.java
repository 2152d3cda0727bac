package com.telnevio.core.view;

import android.content.Context;

/**
 * Dialog whose dismissal by the user (back key, touch outside, dismiss()) is reported through a
 * DismissCallback; dismissWithoutCallback() closes it without the callback.
 */
public class StyledDialog extends BaseDialog {

    public interface DismissCallback {
        void dismss();
    }

    private DismissCallback dismissCallback;

    public StyledDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && dismissCallback != null) {
            dismissCallback.dismss();
        }
    }

    /** Closes the dialog without calling the DismissCallback. */
    public void dismissWithoutCallback() {
        super.dismiss();
    }
}
