/*
 * Wraps CommonDialog so titles, messages and button labels can be given as string resource ids.
 * Each id is resolved with the stored context before it is passed on. Every setter returns this
 * for chaining. setTitleText and setDialogTitle are aliases of setTitle, and setMessageText and
 * setContentText both route to setMessage. prepare() calls build() on the wrapped dialog, while
 * show, isShowing and dismiss pass straight through.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.view.View;

/**
 * The two-button confirm dialog, set up with resource ids; singleButton shows only the
 * positive button.
 */
public class ResCommonDialog {

    private final Context context;
    private final CommonDialog dialog;

    public ResCommonDialog(Context context, boolean singleButton) {
        this.context = context;
        // Keeps the object returned by builder(), and every later call goes to that object.
        this.dialog = new CommonDialog(context).builder();
        if (singleButton) {
            // The single-button style is applied at construction, before any of the setters run.
            dialog.setStyle(1);
        }
    }

    public ResCommonDialog prepare() {
        dialog.build();
        return this;
    }

    public ResCommonDialog setTitle(int resId) {
        dialog.setTitle(context.getString(resId));
        return this;
    }

    public ResCommonDialog setTitleText(int resId) {
        return setTitle(resId);
    }

    public ResCommonDialog setDialogTitle(int resId) {
        return setTitle(resId);
    }

    /**
     * Takes text directly, unlike the other setters, so formatted or already-resolved messages can
     * be passed in.
     */
    public ResCommonDialog setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public ResCommonDialog setMessageText(int resId) {
        return setMessage(context.getString(resId));
    }

    public ResCommonDialog setContentText(int resId) {
        return setMessage(context.getString(resId));
    }

    public ResCommonDialog setPositiveButton(int resId, View.OnClickListener listener) {
        dialog.setPositiveButton(context.getString(resId), listener);
        return this;
    }

    public ResCommonDialog setNegativeButton(int resId, View.OnClickListener listener) {
        dialog.setNegativeButton(context.getString(resId), listener);
        return this;
    }

    public ResCommonDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
