/*
 * Collects the title, the message and the positive button's label from string resources, then
 * makes a platform AlertDialog with a fixed cancel button. build() reads the fields at the moment
 * it runs. A setter called after build() therefore takes effect only after another build(). show()
 * builds only when no dialog exists yet.
 */
package com.nordevan.pellaro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.nordevan.pellaro.R;

/**
 * A confirmation dialog: title, message, a confirming button and "cancel". Set up, then build() and show().
 */
public class ConfirmDialog {

    private final Context context;
    /**
     * Final: fixed in the constructor and passed to the builder on each build().
     */
    private final boolean cancelable;
    private boolean canceledOnTouchOutside = true;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private AlertDialog dialog;

    public ConfirmDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public ConfirmDialog setDialogTitle(int resId) {
        this.title = context.getString(resId);
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        this.message = context.getString(resId);
        return this;
    }

    public ConfirmDialog setPositiveButton(int resId, View.OnClickListener listener) {
        this.positiveText = context.getString(resId);
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog build() {
        // Closes a dialog left showing from an earlier build before the new one replaces the
        // reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (positiveListener != null) {
                            // Hands the caller the Button that was pressed, found through which,
                            // so it gets a View, not the DialogInterface.
                            positiveListener.onClick(dialog == null ? null : dialog.getButton(which));
                        }
                    }
                });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public void show() {
        if (dialog == null) {
            // Builds only once; show() alone never picks up setters called after the first build.
            build();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
