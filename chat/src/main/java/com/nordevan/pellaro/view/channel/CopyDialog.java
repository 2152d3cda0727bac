/*
 * Wraps a title-less Dialog holding one centred "copy" text, and the dialog closes on a touch
 * outside it. builder or build creates the dialog, and show creates it on first use if neither was
 * called. A copy click goes to the listener set through setOnCopyClickListener; with no listener
 * it just dismisses.
 */
package com.nordevan.pellaro.view.channel;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * The long-press menu of a discussion or comment text: one "copy" item.
 */
public class CopyDialog {

    private final Context context;
    private Dialog dialog;
    private TextView copyView;
    private View.OnClickListener copyClickListener;

    public CopyDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a fresh Dialog and replaces the field, so calling it again drops the earlier
     * one.
     */
    public CopyDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        copyView = new TextView(context);
        copyView.setText(R.string.copy);
        copyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        copyView.setGravity(Gravity.CENTER);
        // Padding is 16dp vertically and 32dp horizontally, which at density 2 is 32 px and 64 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        copyView.setPadding(pad * 2, pad, pad * 2, pad);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after builder.
                // When a listener is set, the dialog stays open unless the listener dismisses it.
                if (copyClickListener != null) {
                    copyClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        dialog.setContentView(copyView);
        return this;
    }

    public CopyDialog build() {
        return builder();
    }

    public void setOnCopyClickListener(View.OnClickListener listener) {
        this.copyClickListener = listener;
    }

    public void show() {
        if (dialog == null) {
            builder();
        }
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog was never built or is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
