package com.telnevio.core.view;

import android.content.DialogInterface;

/**
 * Tells the dialog's CancelCallback (when set) that the user cancelled it.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    final AlertDialog alertDialog;

    DialogCancelListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (alertDialog.cancelCallback != null) {
            alertDialog.cancelCallback.onCancel(true);
        }
    }
}
