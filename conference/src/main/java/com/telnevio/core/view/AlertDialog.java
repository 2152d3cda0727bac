/*
 * Wraps an Android Dialog in a chained builder for alert messages with an optional title, message,
 * input field, image and one or two buttons. The constructor only captures the default display,
 * and build() must run before any setter, dismiss() or show(), because it inflates the layout and
 * assigns every view and the dialog that those methods touch. Setters fill the views and raise the
 * matching has* flag. show() then calls updateViews(), which reads the flags to decide which views
 * become visible and which button backgrounds apply, and shows the dialog.
 */
package com.telnevio.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevio.core.R;
import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.base.ConfigurationListener;

/**
 * 类名称：AlertDialog
 * 类描述：弹出框
 */
public class AlertDialog {

    public interface CancelCallback{
        void onCancel(boolean cancel);
    }

    Context context;
    private Dialog dialog;

    /**
     * Created together with the instance and bound to it; build() registers it only when the
     * context is a BaseActivity, so other contexts never get it.
     */
    ConfigurationListener lifecycleListener = new DialogLifecycleObserver(this);

    CancelCallback cancelCallback;
    private TextView titleView;
    private TextView messageView;
    private EditText inputView;
    private ImageView messageImage;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView dividerLine;
    private LinearLayout contentLayout;
    private Display display;

    /**
     * Set by the setters and read only in updateViews() during show(), so filling a view's text
     * without its flag leaves that view GONE.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;
    private boolean hasImage = false;
    private boolean hasInput = false;

    /**
     * Each constant holds a hex color string that callers turn into an int with Color.parseColor;
     * Blue is the default positive-button text color.
     */
    public enum AlertDialogColor {
        Blue("#037BFF"),
        Red("#FD4A2E"),
        GRAY("#AAAAAA"),
        BLACK("#303030");

        private String name;

        private AlertDialogColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The display is fetched once here, and setDialogWidth() reads its width at build time.
     */
    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    private void updateViews() {
        // With neither title nor message set, the title shows the hint string so the dialog never
        // appears empty.
        if (!hasTitle && !hasMessage) {
            titleView.setText(context.getString(R.string.hint));
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        if(hasInput){
            inputView.setVisibility(View.VISIBLE);
        }

        if (hasImage) {
            messageImage.setVisibility(View.VISIBLE);
        }

        // With no button set, a single positive button with the ok text and the default click
        // listener is shown, so the dialog always has a way to close.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText(context.getString(R.string.ok));
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new DefaultOkClickListener(this));
        }

        // With both buttons, positive takes the right-side background and negative the left-side
        // one, and the divider between them is shown.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            dividerLine.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * Width is 72% of the display width, truncated; for example a 1080 px display gives (int)
     * 777.6 = 777 px, with height wrapping the content.
     */
    final void setDialogWidth() {
        contentLayout
                .setLayoutParams(new FrameLayout.LayoutParams((int) (display
                        .getWidth() * 0.72), FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every optional view starts GONE, so only what the setters flag is made visible later by
     * updateViews().
     */
    public AlertDialog build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);

        inputView = (EditText) view.findViewById(R.id.et_input);
        inputView.setVisibility(View.GONE);

        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerLine = (ImageView) view.findViewById(R.id.img_line);
        dividerLine.setVisibility(View.GONE);
        messageImage = (ImageView) view.findViewById(R.id.alert_image_msg);
        messageImage.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Touching outside never cancels; back-press cancellation still goes to
        // DialogCancelListener unless setCancelable(false) is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogCancelListener(this));

        setDialogWidth();

        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).addConfigListener(lifecycleListener);
        }

        return this;
    }

    public AlertDialog setMessage(String msg) {
        hasMessage = true;
        messageView.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, int color,
                                         View.OnClickListener listener) {
        // Delegates with isDismiss set to true.
        this.setPositiveButton(text, color, listener, true);
        return this;
    }

    public AlertDialog setPositiveButton(String text, int color, View.OnClickListener listener, boolean isDismiss){
        hasPositive = true;
        // An empty string swaps in the ok resource text and ignores the color argument; null is
        // not equal to "", so it goes to the else branch.
        if ("".equals(text)) {
            positiveButton.setText(context.getString(R.string.ok));
        } else {
            positiveButton.setText(text);
            positiveButton.setTextColor(color);
        }
        positiveButton.setOnClickListener(new PositiveClickListener(this, listener, isDismiss));
        return this;
    }

    public AlertDialog setNegativeButton(String text,
                                         View.OnClickListener listener) {
        // Delegates with isDismiss set to true.
        this.setNegativeButton(text, listener, true);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener, boolean isDismiss){
        hasNegative = true;
        // An empty string swaps in the cancel resource text; this overload takes no color.
        if ("".equals(text)) {
            negativeButton.setText(context.getString(R.string.cancel));
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new NegativeClickListener(this, listener, isDismiss));
        return this;
    }

    public AlertDialog setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    /**
     * updateViews() in show() sets the negative button VISIBLE again when hasNegative is set, so
     * hiding it takes effect only if called after show().
     */
    public void setNegativeVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    /**
     * 设置message内容的文本位置
     */
    public AlertDialog setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public AlertDialog setTitle(String title) {
        hasTitle = true;
        titleView.setText(title);
        return this;
    }

    public AlertDialog setPositiveButton(String text,
                                         View.OnClickListener listener) {
        // Uses the Blue constant, parsed from "#037BFF", as the text color.
        this.setPositiveButton(text, Color.parseColor(AlertDialogColor.Blue.getName()), listener);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Visibility is settled from the flags before the dialog is shown, so setters called before
     * show() all take effect.
     */
    public void show() {
        updateViews();
        dialog.show();
    }
}
