/*
 * Button click handler bound to one AlertDialog. It calls the optional caller listener first and
 * then dismisses the dialog only when isDismiss was set.
 */
package com.telnevio.core.view;

import android.view.View;

/**
 * Runs the caller's button listener, then closes the dialog when asked to.
 */
class DialogButtonClickListener implements View.OnClickListener {

    final AlertDialog alertDialog;
    final View.OnClickListener listener;
    final boolean isDismiss;

    DialogButtonClickListener(AlertDialog alertDialog, View.OnClickListener listener, boolean isDismiss) {
        this.alertDialog = alertDialog;
        this.listener = listener;
        this.isDismiss = isDismiss;
    }

    @Override
    public void onClick(View v) {
        // A null listener is skipped, so the button can do nothing but close the dialog.
        if (listener != null) {
            listener.onClick(v);
        }
        // With isDismiss false, the dialog stays open after the listener runs.
        if (isDismiss) {
            alertDialog.dismiss();
        }
    }
}
