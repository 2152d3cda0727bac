/*
 * Closes the market dialog and then tells its callback that the user declined; each step is
 * skipped while its field is still null.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final MarketUpdateDialog dialog;

    CancelClickListener(MarketUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (null != dialog.dialog) {
            dialog.dialog.dismiss();
        }
        if (null != dialog.callback) {
            dialog.callback.onCancel();
        }
    }
}
