/*
 * Click handler for the cancel row that dismisses the BaseDialog created by the held
 * ActionSheetDialog's build().
 */
package com.telnevio.core.view.actionsheet;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ActionSheetDialog dialog;

    CancelClickListener(ActionSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dialog.dismiss();
    }
}
