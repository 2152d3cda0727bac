// Stand-in for the updater's com.hithink.scannerhd.update.dialog.UpdateVersionDialog (not served by
// any registry): a dialog on the app's layout; its views with the ids
// "versionchecklib_version_dialog_commit" / "..._cancel" confirm or cancel the update.
package com.hithink.scannerhd.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class UpdateVersionDialog extends Dialog {

    private OnUpdateDialogListener listener;
    private Runnable confirmAction;

    public UpdateVersionDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setContentView(layoutId);
        bind("versionchecklib_version_dialog_commit", true);
        bind("versionchecklib_version_dialog_cancel", false);
    }

    private void bind(String idName, final boolean confirm) {
        int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    if (confirm) {
                        listener.onConfirm();
                    } else {
                        listener.onCancel();
                    }
                }
                if (confirm && confirmAction != null) {
                    confirmAction.run();
                }
            }
        });
    }

    public void setOnUpdateDialogListener(OnUpdateDialogListener listener) {
        this.listener = listener;
    }

    /** Set by VersionUpdater: what confirming does (the download). */
    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    public interface OnUpdateDialogListener {
        void onConfirm();

        void onCancel();
    }
}
