/*
 * Shows short or long result tips through ToastUtils and opens the loading dialog. Each tip runs
 * on the caller's Handler when one is given, otherwise at once. It is skipped when the context is
 * an activity that is finishing.
 */
package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.view.dialog.LoadingDialog;

/**
 * Short result tips (posted on the screen's handler) and the loading dialog.
 */
public class DialogUtils {

    /**
     * With a handler, the tip runs later on that handler's thread; without one, it runs at once on
     * the calling thread.
     */
    private static void post(Handler handler, Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    private static boolean alive(Context context) {
        // A context that is not an activity always counts as alive; an activity counts as alive
        // until it starts finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public static void showTip(final Context context, Handler handler, final String text, final boolean longTime) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                if (!alive(context)) {
                    return;
                }
                if (longTime) {
                    // Long tips go through showLong without the context; short tips pass the
                    // context.
                    ToastUtils.showLong(text);
                } else {
                    ToastUtils.show(context, text);
                }
            }
        });
    }

    public static void showSuccessTip(Context context, Handler handler, String text) {
        showTip(context, handler, text, false);
    }

    public static void showFailTip(Context context, Handler handler, String text) {
        showTip(context, handler, text, false);
    }

    public static void showError(Context context, Handler handler, String text) {
        // Errors are the only tips shown for the long duration; success, failure and archive tips
        // are short.
        showTip(context, handler, text, true);
    }

    public static void showArchiveSuccess(Context context, Handler handler) {
        showTip(context, handler, context.getString(R.string.archive_success), false);
    }

    public static void showArchiveFail(Context context, Handler handler) {
        showTip(context, handler, context.getString(R.string.archive_failed), false);
    }

    public static LoadingDialog showLoadingDialog(Context context, String text) {
        // The dialog is built even when the activity is finishing, so the caller always gets an
        // instance it can dismiss.
        LoadingDialog dialog = new LoadingDialog(context, text);
        if (alive(context)) {
            dialog.show();
        }
        return dialog;
    }
}
