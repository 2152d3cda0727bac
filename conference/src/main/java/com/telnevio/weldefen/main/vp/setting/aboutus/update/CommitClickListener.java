/*
 * Closes the market dialog and then tells its callback that the user confirmed; each step is
 * skipped while its field is null, as it is before setData or setCallback.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import android.view.View;

class CommitClickListener implements View.OnClickListener {
    final MarketUpdateDialog dialog;

    CommitClickListener(MarketUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (null != dialog.dialog) {
            dialog.dialog.dismiss();
        }
        if (null != dialog.callback) {
            dialog.callback.onConfirm();
        }
    }
}
