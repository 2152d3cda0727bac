package com.telnevio.core.view;

import android.view.View;

/**
 * The OK button shown when no button was set: it only closes the dialog.
 */
class DefaultOkClickListener implements View.OnClickListener {

    final AlertDialog alertDialog;

    DefaultOkClickListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        alertDialog.dismiss();
    }
}
