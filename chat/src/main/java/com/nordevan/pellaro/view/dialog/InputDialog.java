/*
 * Builds its dialog in code on first need: create() makes the views and wires their listeners to
 * the optional callback fields, and every setter or getter first calls ensure(), so they work in
 * any order before show(). The confirm button's enabled state comes from the trimmed field text
 * and the spinner's visibility, and is recomputed on each text change and in setLoading; show()
 * sets it from the text alone. The four listener fields are read only when their events fire, so
 * they can be set before or after create.
 */
package com.nordevan.pellaro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * A dialog with a title, an optional message, one text field and cancel / confirm buttons (rename, new category).
 * The setters return the dialog so that they chain; the confirm button shows progress while loading.
 */
public class InputDialog {

    /**
     * When set, a confirm tap calls only this and leaves the dialog open, so the listener must
     * call dismiss() itself; without it the tap just dismisses.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Runs on every dismissal, whether through dismiss(), the back key or a touch outside while
     * cancelable.
     */
    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    /**
     * Called after the field has requested focus, and given the field itself.
     */
    public interface OnShowListener {
        void onShow(DialogInterface dialog, EditText editText);
    }

    /**
     * Replaces only the cancel button's dismissal; back-key or outside-touch cancellation never
     * reaches it and shows up only through DismissListener.
     */
    public interface CancelListener {
        void onCancel();
    }

    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private EditText editText;
    private Button cancelButton;
    private Button confirmButton;
    private ProgressBar progressBar;
    private ConfirmListener confirmListener;
    private DismissListener dismissListener;
    private OnShowListener showListener;
    private CancelListener cancelListener;
    /**
     * Stays -1 until setMaxLength stores a cap; the filter reads this field on each edit rather
     * than a copy taken when it was installed.
     */
    private int maxLength = -1;
    private boolean chineseAsTwo = false;

    public InputDialog(Context context) {
        this.context = context;
    }

    /**
     * Converts dp to pixels, rounding to the nearest: 20dp at density 2.625 gives 52.5 + 0.5,
     * which truncates to 53.
     */
    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Each call builds a new Dialog and new views, so title, text, hint and filters set earlier
     * are lost while the listener fields stay; builder() and build() do the same.
     */
    public InputDialog create() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(16), dp(20), dp(12));
        root.setMinimumWidth(dp(280));
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        messageView.setPadding(0, dp(8), 0, 0);
        root.addView(messageView);
        editText = new EditText(context);
        editText.setSingleLine(true);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.confirm);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        // Cancel and confirm each get weight 1, so they split the row evenly around the fixed 24dp
        // spinner.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, lp);
        buttons.addView(progressBar, new LinearLayout.LayoutParams(dp(24), dp(24)));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog.setContentView(root);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cancel listener the dialog is not dismissed here, and closing it is up to
                // the listener.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text keeps confirm disabled, and so does a visible
                // spinner, so typing during loading cannot re-enable it.
                confirmButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()) && progressBar.getVisibility() != View.VISIBLE);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                editText.requestFocus();
                if (showListener != null) {
                    showListener.onShow(d, editText);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
            }
        });
        return this;
    }

    public InputDialog builder() {
        return create();
    }

    public InputDialog build() {
        return create();
    }

    /**
     * Creates the dialog lazily so that any setter or getter can be the first call.
     */
    private void ensure() {
        if (dialog == null) {
            create();
        }
    }

    public InputDialog setTitle(String title) {
        ensure();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public InputDialog setMessage(String message) {
        ensure();
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public InputDialog setText(String text) {
        ensure();
        editText.setText(text);
        return this;
    }

    public InputDialog setContent(String text) {
        return setText(text);
    }

    public InputDialog setDefaultText(String text) {
        return setText(text);
    }

    public InputDialog setSelection(int index) {
        ensure();
        int len = editText.getText().length();
        // Clamps into 0..length: on a 4-character text, index 10 puts the cursor at 4 and -3 puts
        // it at 0.
        editText.setSelection(Math.max(0, Math.min(index, len)));
        return this;
    }

    public InputDialog setHint(String hint) {
        ensure();
        editText.setHint(hint);
        return this;
    }

    public InputDialog setPositiveText(String text) {
        ensure();
        confirmButton.setText(text);
        return this;
    }

    /** Caps the input at max characters; with countChineseAsTwo a non-ASCII character counts two. */
    public InputDialog setMaxLength(int max, boolean countChineseAsTwo) {
        ensure();
        this.maxLength = max;
        this.chineseAsTwo = countChineseAsTwo;
        // Replaces any earlier filters on the field with this single one.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Weight of the text that survives the edit: everything before dstart and after
                // dend, since the span being replaced is dropped.
                int kept = weight(dest, 0, dstart) + weight(dest, dend, dest.length());
                StringBuilder out = new StringBuilder();
                for (int i = start; i < end; i++) {
                    int w = weight(source, i, i + 1);
                    // Stops at the first character that would pass the cap and returns the
                    // accepted prefix: with cap 4, counting two, and kept weight 2, two inserted
                    // non-ASCII characters keep the first (2+2=4) and drop the second (4+2=6).
                    if (kept + w > maxLength) {
                        return out;
                    }
                    kept += w;
                    out.append(source.charAt(i));
                }
                // Null tells the framework to accept the whole source unchanged.
                return null;
            }
        }});
        return this;
    }

    private int weight(CharSequence s, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            // With chineseAsTwo, any char above 127 counts two, so accented Latin letters count
            // two as well.
            n += (chineseAsTwo && s.charAt(i) > 127) ? 2 : 1;
        }
        return n;
    }

    public InputDialog setCancelable(boolean cancelable) {
        ensure();
        dialog.setCancelable(cancelable);
        // One flag controls both the back key and touches outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        ensure();
        // Done before showing, so an empty or blank default text shows a disabled confirm.
        confirmButton.setEnabled(!TextUtils.isEmpty(editText.getText().toString().trim()));
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before create or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void clearFocus() {
        ensure();
        editText.clearFocus();
    }

    public void clearInputFocus() {
        clearFocus();
    }

    public void hideInput() {
        clearFocus();
    }

    public EditText getEditText() {
        ensure();
        return editText;
    }

    public String getInputText() {
        ensure();
        // Trimmed, matching the emptiness test that enables confirm.
        return editText.getText().toString().trim();
    }

    public String getText() {
        return getInputText();
    }

    public InputDialog setLoading(boolean loading) {
        ensure();
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Leaving loading re-enables confirm only when the field holds non-blank text, and the
        // field itself is locked while loading.
        confirmButton.setEnabled(!loading && !TextUtils.isEmpty(editText.getText().toString().trim()));
        editText.setEnabled(!loading);
        return this;
    }

    public InputDialog showLoading(boolean loading) {
        return setLoading(loading);
    }

    public InputDialog setOnConfirmListener(ConfirmListener l) {
        this.confirmListener = l;
        return this;
    }

    public InputDialog setConfirmListener(ConfirmListener l) {
        return setOnConfirmListener(l);
    }

    public InputDialog setOnDismissListener(DismissListener l) {
        this.dismissListener = l;
        return this;
    }

    public InputDialog setDismissListener(DismissListener l) {
        return setOnDismissListener(l);
    }

    public InputDialog setOnShowListener(OnShowListener l) {
        this.showListener = l;
        return this;
    }

    public InputDialog setShowListener(OnShowListener l) {
        return setOnShowListener(l);
    }

    public InputDialog setOnCancelListener(CancelListener l) {
        this.cancelListener = l;
        return this;
    }

    public InputDialog setCancelListener(CancelListener l) {
        return setOnCancelListener(l);
    }
}
