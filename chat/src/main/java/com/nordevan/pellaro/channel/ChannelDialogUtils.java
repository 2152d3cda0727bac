/*
 * Shows and hides the channel pages' loading dialog and builds a short result dialog in code. A
 * caller shows a loading dialog with showLoading and reuses the same instance across calls. It
 * then passes that instance to one of the show* result methods, which all lead to
 * showResultDialog. That method closes the loading dialog, shows an icon-and-text box and closes
 * the box after RESULT_SHOW_MS, calling the callback when it goes. When the context is null or its
 * activity is finishing, no box is shown and the callback runs at once.
 */
package com.nordevan.pellaro.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.view.dialog.LoadingDialog;

/**
 * The channel pages' dialogs: a loading dialog while a request runs, then a short result dialog
 * (an icon and the message) that closes by itself and then calls back.
 */
public class ChannelDialogUtils {

    /** How long a result dialog stays up. */
    private static final long RESULT_SHOW_MS = 1500L;

    /**
     * Both methods run once for each result dialog, onDismiss first and then onClose. They run
     * either when the dialog closes or straight away when the context is not alive. Both default
     * to doing nothing, so a caller overrides only the one it needs.
     */
    public interface ChannelDialogCallback {
        default void onDismiss() {
        }

        default void onClose() {
        }
    }

    /** The context is there and, when a page, not closing. */
    public static boolean isAlive(Context context) {
        // A context that is not an activity, such as the application, counts as alive whenever it
        // is non-null; only an activity can be ruled out, by finishing.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /** Makes a loading dialog (a new one when none is given) and shows it. */
    public static LoadingDialog createLoadingDialog(Context context, LoadingDialog dialog, String text) {
        return showLoading(context, dialog, text);
    }

    /**
     * When the context is not alive, the given dialog comes back untouched, possibly null. A
     * reused dialog keeps its old text when text is null. show() is skipped if the dialog is
     * already up, so two calls in a row leave one dialog showing.
     */
    public static LoadingDialog showLoading(Context context, LoadingDialog dialog, String text) {
        if (!isAlive(context)) {
            return dialog;
        }
        if (dialog == null) {
            dialog = new LoadingDialog(context, text);
        } else if (text != null) {
            dialog.setText(text);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    public static LoadingDialog showLoadingDialog(Context context, LoadingDialog dialog, String text) {
        return showLoading(context, dialog, text);
    }

    public static void dismiss(Context context, Dialog dialog) {
        // Null or already hidden dialogs are ignored, so this can be called more than once on the
        // same dialog, as the timed close below does.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window is already gone with its activity
            }
        }
    }

    public static void dismissLoadingDialog(Context context, Dialog dialog) {
        dismiss(context, dialog);
    }

    public static void release(Context context, Dialog dialog) {
        dismiss(context, dialog);
    }

    /**
     * This method and the five after it differ only in name and in whether a callback is passed;
     * the dialog's look comes from icon and msg alone.
     */
    public static void showResult(Context context, LoadingDialog loading, String msg, int icon) {
        showResultDialog(context, loading, msg, icon, null);
    }

    public static void showFailure(Context context, LoadingDialog loading, String msg, int icon) {
        showResultDialog(context, loading, msg, icon, null);
    }

    public static void showTip(Context context, LoadingDialog loading, String msg, int icon) {
        showResultDialog(context, loading, msg, icon, null);
    }

    public static void showFailedDialog(Context context, LoadingDialog loading, String msg, int icon) {
        showResultDialog(context, loading, msg, icon, null);
    }

    public static void showSuccess(Context context, LoadingDialog loading, String msg, int icon, ChannelDialogCallback callback) {
        showResultDialog(context, loading, msg, icon, callback);
    }

    public static void showTipWithCallback(Context context, LoadingDialog loading, String msg, int icon, ChannelDialogCallback callback) {
        showResultDialog(context, loading, msg, icon, callback);
    }

    /** Shows the result; the loading dialog given is closed first and handed back (closed). */
    public static LoadingDialog showSuccessDialog(Context context, LoadingDialog loading, String msg, int icon, ChannelDialogCallback callback) {
        showResultDialog(context, loading, msg, icon, callback);
        // The loading dialog handed back has been dismissed but is still usable, so the caller can
        // show it again with showLoading.
        return loading;
    }

    private static void showResultDialog(Context context, LoadingDialog loading, String msg, int icon,
                                         final ChannelDialogCallback callback) {
        // The loading dialog is closed before the alive check, so it goes away even when no result
        // can be shown.
        dismiss(context, loading);
        if (!isAlive(context)) {
            if (callback != null) {
                callback.onDismiss();
                callback.onClose();
            }
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // This converts 16 dp to pixels: at density 2.0 it gives 32 px of padding and a 16 px
        // corner radius.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        // Resource ids are positive, so an icon of 0 or less adds no image. An empty msg adds no
        // text, and with both missing the box is empty but padded.
        if (icon > 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            layout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, pad / 2, 0, 0);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // For a shown dialog this listener is the only path to the callback, so the callback runs
        // however the dialog closes, by the timer or by the user.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismiss();
                    callback.onClose();
                }
            }
        });
        dialog.show();
        // After 1500 ms the dialog is closed. If it was already closed, dismiss sees it not
        // showing and does nothing, so the callback still runs only once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(null, dialog);
            }
        }, RESULT_SHOW_MS);
    }
}
