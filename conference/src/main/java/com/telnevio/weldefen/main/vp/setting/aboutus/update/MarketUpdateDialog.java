/*
 * Builds and shows an update dialog that leads the user to an app market. The constructor keeps
 * the context and its default display. setData must run next: it inflates the layout, fills in the
 * texts, wires both buttons and creates the dialog. setCallback sets who hears the answer, and
 * show displays the dialog only on a live activity.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hithink.scannerhd.update.UpdateVersionInfo;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;

public class MarketUpdateDialog {

    /**
     * Null until setData runs; the button listeners read it directly and dismiss it before calling
     * back.
     */
    Dialog dialog;

    DialogCallback callback;

    private Context context;

    private Display display;

    public MarketUpdateDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Cached so that setData can size the dialog to the screen width.
        display = windowManager.getDefaultDisplay();
    }

    // 设置更新信息
    public MarketUpdateDialog setData(UpdateVersionInfo versionInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);

        EditText contentText = view.findViewById(R.id.tv_msg);
        TextView versionText = view.findViewById(R.id.id_tv_new_version);
        TextView titleText = view.findViewById(R.id.id_tv_update_title);
        contentText.setText(versionInfo.getContent());
        titleText.setText(versionInfo.getTitle());
        versionText.setText("V" + versionInfo.getVersion());

        Button commitButton = view.findViewById(R.id.versionchecklib_version_dialog_commit);
        TextView cancelText = view.findViewById(R.id.versionchecklib_version_dialog_cancel);

        commitButton.setOnClickListener(new CommitClickListener(this));
        cancelText.setOnClickListener(new CancelClickListener(this));

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Neither the back key nor a touch outside closes the dialog, so the user leaves through
        // its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The width is 80% of the display width, truncated to an int: a 1080 px wide display gives
        // 864 px. The height wraps the content.
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }


    public void show() {
        // Calling show again while the dialog is up does nothing, and so does calling it before
        // setData.
        if (null != dialog && !dialog.isShowing()) {
            String tag = "UpdateToAppStoreDialog";
            // A dialog needs a live activity window, so an application context or a finishing
            // activity is only logged.
            if (null == context || !(context instanceof Activity)) {
                Logger.error(tag, "show:mContext is null or mContext not instanceof Activity");
            } else if (((Activity) context).isFinishing()) {
                Logger.error(tag, "show:activity isFinishing>warn!");
            } else {
                dialog.show();
            }
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

}
