package com.nordevan.pellaro.view;

import android.content.Context;
import android.view.View;

/**
 * The two-button confirm dialog, set up with resource ids; singleButton shows only the
 * positive button.
 */
public class CommonDialog2 {

    private final Context context;
    private final CommonDialog dialog;

    public CommonDialog2(Context context, boolean singleButton) {
        this.context = context;
        this.dialog = new CommonDialog(context).builder();
        if (singleButton) {
            dialog.setStyle(1);
        }
    }

    public CommonDialog2 prepare() {
        dialog.build();
        return this;
    }

    public CommonDialog2 setTitle(int resId) {
        dialog.setTitle(context.getString(resId));
        return this;
    }

    public CommonDialog2 setTitleText(int resId) {
        return setTitle(resId);
    }

    public CommonDialog2 setDialogTitle(int resId) {
        return setTitle(resId);
    }

    public CommonDialog2 setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public CommonDialog2 setMessageText(int resId) {
        return setMessage(context.getString(resId));
    }

    public CommonDialog2 setContentText(int resId) {
        return setMessage(context.getString(resId));
    }

    public CommonDialog2 setPositiveButton(int resId, View.OnClickListener listener) {
        dialog.setPositiveButton(context.getString(resId), listener);
        return this;
    }

    public CommonDialog2 setNegativeButton(int resId, View.OnClickListener listener) {
        dialog.setNegativeButton(context.getString(resId), listener);
        return this;
    }

    public CommonDialog2 setCanceledOnTouchOutside(boolean cancel) {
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
