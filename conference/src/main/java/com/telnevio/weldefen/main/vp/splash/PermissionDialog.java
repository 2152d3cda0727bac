/*
 * Shows one shared, non-cancelable dialog asking the user to grant a permission in settings. The
 * dialog is kept in a static field and built only when that field is null. Both button listeners
 * dismiss it and reset the field to null, so the next show builds a new dialog with that call's
 * activity and flag.
 */
package com.telnevio.weldefen.main.vp.splash;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.weldefen.main.R;

public class PermissionDialog {

    /**
     * Shared with both button listeners, which reset it after dismissing.
     */
    static AlertDialog dialog;

    // 显示对话框
    public static void show(final Activity activity, String name, boolean finishActivity){
        if(dialog == null){
            String title = activity.getApplication().getString(R.string.permission_request_dialog_title);
            String content = activity.getApplication().getString(R.string.permission_request_dialog_content);
            String appName = BaseApplication.getInstance().getString(R.string.app_name);
            // The content string takes three arguments, in order: app name, permission name, app
            // name again.
            String msg = String.format(content, appName, name, appName);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(msg);

            builder.setPositiveButton(activity.getString(R.string.dialog_setting), new OpenSettingsDialogListener(activity, finishActivity));
            builder.setNegativeButton(activity.getString(R.string.cancel), new CancelDialogListener(finishActivity, activity));

            dialog = builder.create();
        }

        Dialog current = dialog;
        // Skips show when the dialog is already visible, so repeated calls do not stack it.
        if(current != null && !current.isShowing()){
            dialog.show();
        }
    }

}
