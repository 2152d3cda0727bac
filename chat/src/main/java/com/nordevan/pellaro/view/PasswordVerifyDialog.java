/*
 * Builds a password prompt without a title bar, entirely in code: a prompt line, a single-line
 * masked EditText, and a row with Cancel and OK buttons. The dialog checks nothing itself. OK only
 * forwards to the confirm listener, and the caller then reads getPassword, compares it, and calls
 * dismiss or clearPassword. The Cancel button and back-key cancellation both go to the cancel
 * listener when one is set. Without a listener, the Cancel button simply dismisses. Touches
 * outside the dialog do not cancel it.
 */
package com.nordevan.pellaro.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * Asks for the account's password before a binding is changed; the caller compares it.
 */
public class PasswordVerifyDialog {

    public interface OnPasswordConfirmListener {
        void onConfirm();
    }

    public interface OnPasswordCancelListener {
        void onCancel();
    }

    private final Dialog dialog;
    private final EditText passwordEdit;
    private OnPasswordConfirmListener confirmListener;
    private OnPasswordCancelListener cancelListener;

    public PasswordVerifyDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Converts 16 dp to pixels. For example, at density 2.0 this gives 32 px of padding on
        // every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.password_empty);
        layout.addView(title);
        passwordEdit = new EditText(context);
        passwordEdit.setSingleLine(true);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a cancel listener is set, the button does not dismiss the dialog; the
                // listener must call dismiss itself.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK never dismisses or validates. With no confirm listener, tapping it does
                // nothing.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);
        dialog.setContentView(layout);
        // Back-key cancellation lands here. Dialog.cancel dismisses the window by itself, so the
        // listener only has to react to it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setOnConfirmListener(OnPasswordConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setOnCancelListener(OnPasswordCancelListener listener) {
        this.cancelListener = listener;
    }

    /** The typed password (not trimmed). */
    public String getPassword() {
        // Returns an empty string instead of null, so callers can compare the result directly.
        // Leading and trailing spaces are kept.
        return passwordEdit.getText() == null ? "" : passwordEdit.getText().toString();
    }

    public void clearPassword() {
        passwordEdit.setText("");
    }

    public void show() {
        // These guards make show and dismiss repeatable; calling either one while already in that
        // state does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
