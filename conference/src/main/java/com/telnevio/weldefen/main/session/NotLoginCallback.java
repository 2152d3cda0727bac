/*
 * Business callback that runs the base handling of an expired login and then shows a dialog whose
 * one button runs LogoutClickListener.
 */
package com.telnevio.weldefen.main.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.telnevio.core.activity.ActivityStack;
import com.telnevio.core.retrofit.BusinessCallback;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.AlertDialog;
import com.telnevio.weldefen.main.R;

public class NotLoginCallback<T> extends BusinessCallback<T> {
    public NotLoginCallback(Context mContext, boolean showMessage, boolean silent) {
        super(mContext, showMessage, silent);
    }
    /**
     * Shows the dialog over the top unfinished activity and returns true; when there is none, it
     * logs and returns false without showing anything.
     */
    private static boolean showLoginExpiredDialog(){
        Activity activity = ActivityStack.getInstance().getTopUnfinished();
        if(activity == null){
            Logger.debug("BusinessDealNotLoginCallback","showLoginStatusExpiredDialog activity->error");
            return false;
        }
        AlertDialog alertDialog = new AlertDialog(activity);
        alertDialog.build();
        alertDialog.setMessage(activity.getString(R.string.login_status_expired));
        // The dialog is made non-cancelable and its negative button is hidden, which leaves the
        // positive button as its one action.
        alertDialog.setCancelable(false);
        alertDialog.setNegativeVisibility(View.GONE);
        alertDialog.setPositiveButton(activity.getString(R.string.ok), Color.parseColor(AlertDialog.AlertDialogColor.Blue.getName()), new LogoutClickListener());
        alertDialog.show();
        return true;
    }

    @Override
    public void onLoginExpired() {
        // The base handling runs first, then the dialog is shown.
        super.onLoginExpired();
        showLoginExpiredDialog();
    }
}
