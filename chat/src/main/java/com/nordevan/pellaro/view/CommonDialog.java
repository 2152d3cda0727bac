/*
 * Holds the settings for a message, confirm or input dialog in fields and builds the real Dialog
 * only once, on the first show(). After that, only setMessage, setInputText, setCancelable and
 * setCanceledOnTouchOutside still reach the live views or dialog. The other setters only change
 * fields that make() has already read. The chain-start methods return the same object and change
 * nothing, so any of them can open a chain.
 */
package com.nordevan.pellaro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message / confirm / input dialog, set up through a chain:
 * {@code new CommonDialog(ctx).builder().setTitle(..).setMessage(..).setPositiveButton(..).show()}.
 * Button clicks dismiss the dialog after the listener ran.
 */
public class CommonDialog {

    private final Context context;
    private Dialog dialog;
    private String title;
    private CharSequence message;
    private int messageStyle;
    private int style;
    /**
     * A drawable resource id; 0 means no icon row.
     */
    private int iconRes;
    private boolean cancelable = true;
    private boolean cancelOnTouchOutside = true;
    /**
     * Turned on by either input setter; only then does make() add an EditText.
     */
    private boolean input;
    private int inputType = android.text.InputType.TYPE_CLASS_TEXT;
    private String inputText;
    private EditText inputView;
    private TextView messageView;
    private String positiveText;
    /**
     * A colour resource id, not a colour value; 0 keeps the button's default text colour.
     */
    private int positiveColor;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;
    /**
     * The close "×" row appears only when this is exactly View.VISIBLE; INVISIBLE hides it just as
     * GONE does.
     */
    private int closeVisibility = View.GONE;
    private int buttonVisibility = View.VISIBLE;

    public CommonDialog(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------ chain start

    public CommonDialog builder() {
        return this;
    }

    public CommonDialog init() {
        return this;
    }

    public CommonDialog create() {
        return this;
    }

    public CommonDialog setDefaults() {
        return this;
    }

    public CommonDialog withDefaults() {
        return this;
    }

    // ------------------------------------------------------------ content

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setDialogTitle(String title) {
        return setTitle(title);
    }

    public CommonDialog setMessage(CharSequence message) {
        this.message = message;
        // messageView exists only when make() ran with a non-empty message. Otherwise only the
        // field changes, and it is read at build time.
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public CommonDialog setMsg(CharSequence message) {
        return setMessage(message);
    }

    /** 1: message centered, else left aligned. */
    public CommonDialog setMessageStyle(int style) {
        this.messageStyle = style;
        return this;
    }

    /** 1: one button, 3: message only closed by the positive button, else two buttons. */
    public CommonDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    public CommonDialog setIcon(int resId) {
        this.iconRes = resId;
        return this;
    }

    public CommonDialog setInputType(int type) {
        this.input = true;
        this.inputType = type;
        return this;
    }

    public CommonDialog setInputText(String text) {
        this.input = true;
        this.inputText = text;
        if (inputView != null) {
            inputView.setText(text);
        }
        return this;
    }

    public String getInputText() {
        // Once the dialog is built, returns what the user typed. Before that it returns the stored
        // text, and "" when none was set.
        if (inputView != null && inputView.getText() != null) {
            return inputView.getText().toString();
        }
        return inputText == null ? "" : inputText;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public CommonDialog setDialogCancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public CommonDialog setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public CommonDialog setCloseVisibility(int visibility) {
        this.closeVisibility = visibility;
        return this;
    }

    public CommonDialog setButtonVisibility(int visibility) {
        this.buttonVisibility = visibility;
        return this;
    }

    // ------------------------------------------------------------ buttons

    public CommonDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public CommonDialog setPositiveButton(String text, int colorRes, View.OnClickListener listener) {
        positiveColor = colorRes;
        return setPositiveButton(text, listener);
    }

    public CommonDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public CommonDialog setLeftButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public CommonDialog setRightButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    // ------------------------------------------------------------ showing

    private int dp(float v) {
        // Turns dp into whole pixels, cutting off the fraction; for example, 20 dp at density 1.5
        // gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private Button button(String text, final View.OnClickListener listener, int color) {
        Button b = new Button(context);
        b.setText(text);
        b.setBackgroundColor(Color.TRANSPARENT);
        if (color != 0) {
            b.setTextColor(context.getResources().getColor(color));
        }
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the caller's listener, so getInputText() still reads the typed text
                // inside it.
                dismiss();
            }
        });
        return b;
    }

    /** Starts the chain like builder() (callers set message and buttons after it); show() makes the dialog. */
    public CommonDialog build() {
        return this;
    }

    private CommonDialog make() {
        // Makes the dialog only once; later calls return without reading any changed fields.
        if (dialog != null) {
            return this;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(20), dp(16), dp(20), dp(8));
        if (closeVisibility == View.VISIBLE) {
            TextView close = new TextView(context);
            close.setText("\u00d7");
            close.setGravity(Gravity.END);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            root.addView(close);
        }
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            root.addView(icon, lp);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            t.setTextColor(Color.BLACK);
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setPadding(0, 0, 0, dp(8));
            root.addView(t);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView m = new TextView(context);
            m.setText(message);
            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Only style 1 centres the message; every other value, including the default 0, aligns
            // it to the start.
            m.setGravity(messageStyle == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.START);
            root.addView(m);
            messageView = m;
        }
        if (input) {
            inputView = new EditText(context);
            inputView.setInputType(inputType);
            if (inputText != null) {
                inputView.setText(inputText);
                inputView.setSelection(inputText.length());
            }
            root.addView(inputView);
        }
        if (buttonVisibility == View.VISIBLE) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            // Styles 1 and 3 build the same button row: the negative button is left out even when
            // its text is set.
            boolean single = style == 1 || style == 3;
            if (!single && negativeText != null) {
                buttons.addView(button(negativeText, negativeListener, 0));
            }
            if (positiveText != null) {
                buttons.addView(button(positiveText, positiveListener, positiveColor));
            } else if (negativeText == null || single) {
                buttons.addView(button(context.getString(android.R.string.ok), positiveListener, positiveColor));
            }
            root.addView(buttons);
        }
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // Clears the window's own background, so only the white root and its padding are
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return this;
    }

    public CommonDialog show() {
        make();
        // make() runs even when the activity is finishing, so the dialog object exists but is not
        // shown.
        if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) {
            return this;
        }
        dialog.show();
        return this;
    }

    public void showDialog() {
        show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
