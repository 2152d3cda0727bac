/*
 * Negative button of the permission dialog: it closes the shared dialog, clears it so the next
 * show builds a new one, and optionally finishes the activity.
 */
package com.telnevio.weldefen.main.vp.splash;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final boolean finishActivity;
    final Activity activity;

    CancelDialogListener(boolean finishActivity, Activity activity){
        this.finishActivity = finishActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        PermissionDialog.dialog.dismiss();
        PermissionDialog.dialog = null;

        if(finishActivity){
            activity.finish();
        }

    }
}
