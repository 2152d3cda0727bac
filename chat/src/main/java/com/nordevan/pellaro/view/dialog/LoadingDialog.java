/*
 * A spinner dialog that cannot be cancelled; its text is set at construction and can be changed
 * later through setText, also while it is showing.
 */
package com.nordevan.pellaro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a text (work in progress).
 */
public class LoadingDialog extends Dialog {

    private final TextView textView;

    public LoadingDialog(Context context, String text) {
        super(context);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.parseColor("#CC000000"));
        root.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        root.addView(textView);
        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background leaves only the root's translucent black panel
            // visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither the back key nor an outside touch closes it, so the owner must call dismiss().
        setCancelable(false);
    }

    public void setText(String text) {
        // Updates the label in place, so a showing dialog can report progress without being
        // rebuilt.
        textView.setText(text);
    }
}
