/*
 * Positive button of the permission dialog: it closes and clears the shared dialog, opens the
 * screen from LaunchIntentFactory, and optionally finishes the activity.
 */
package com.telnevio.weldefen.main.vp.splash;

import android.app.Activity;
import android.content.DialogInterface;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.weldefen.main.permission.setting.LaunchIntentFactory;

final class OpenSettingsDialogListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final boolean finishActivity;

    OpenSettingsDialogListener(Activity activity, boolean finishActivity){
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        PermissionDialog.dialog.dismiss();
        PermissionDialog.dialog = null;

        // Any exception from building or starting the intent is only logged, so the finish step
        // below still runs.
        try{
            activity.startActivity(LaunchIntentFactory.create(activity.getApplicationContext()));

        }catch (Exception ex){
            ExceptionUtils.log(ex);
        }

        if(finishActivity){
            activity.finish();
        }
    }
}
