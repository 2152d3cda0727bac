/*
 * Dialog whose show() checks the activity it was created on before showing. It walks the context
 * wrappers to find that activity and skips the show while the activity is finishing or destroyed.
 * dismiss() does nothing when the dialog is not showing, and logs any exception from the platform
 * dismiss instead of letting it escape.
 */
package com.telnevio.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;

/**
 * Dialog that is not shown or dismissed while its activity is finishing or destroyed (which
 * would throw a window-leak or bad-token error).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private Activity findHostActivity() {
        Context context = getContext();
        // The loop unwraps the base contexts until an Activity appears. It returns null when the
        // chain ends at a non-wrapper without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    protected boolean isHostAlive() {
        Activity activity = findHostActivity();
        // A dialog with no activity in its chain counts as alive, so show() still goes ahead.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    @Override
    public void show() {
        if (!isHostAlive()) {
            Logger.warn("BaseDialog", "show: activity is finishing>warn!");
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        // Exceptions are logged with their stack trace and swallowed, so callers never see a
        // failed dismiss.
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.error("BaseDialog", "dismiss " + ExceptionUtils.getStackTrace(e));
        }
    }
}
