package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.hithink.scannerhd.update.dialog.UpdateVersionDialog;
import com.telnevio.weldefen.main.R;

class CustomUpdateDialogFactory implements CustomVersionDialogListener {
    final CustomDialogProvider provider;

    CustomUpdateDialogFactory(CustomDialogProvider provider) {
        this.provider = provider;
    }

    /**
     * Only is_force_update == 1 counts as forced; any other value leaves the cancel control
     * available.
     */
    @Override
    public UpdateVersionDialog getCustomVersionDialog(Context context, UIData uiData) {
        // The ids looked up below must exist in dialog_update_version, the same layout
        // MarketUpdateDialog uses.
        UpdateVersionDialog dialog = new UpdateVersionDialog(context, R.style.BaseDialog, R.layout.dialog_update_version);

        // set the update content
        EditText contentText = dialog.findViewById(R.id.tv_msg);
        // set the new version number
        TextView versionText = dialog.findViewById(R.id.id_tv_new_version);
        // set the dialog title of update
        TextView titleText = dialog.findViewById(R.id.id_tv_update_title);
        // cancel button
        TextView cancelText = dialog.findViewById(R.id.versionchecklib_version_dialog_cancel);

        // set the content
        contentText.setText(uiData.getContent());
        // set the title
        titleText.setText(uiData.getTitle());
        // set the version number
        versionText.setText("V" + uiData.getVersion());

        // set whether forced updates are allowed
        if (uiData.getIs_force_update() == 1) {
            // not allow     
            dialog.setCancelable(false);
            // hidden cancel button
            cancelText.setVisibility(View.INVISIBLE);
        } else {
            // allow
            dialog.setCancelable(true);
            // show cancel button
            cancelText.setVisibility(View.VISIBLE);
        }
        // not allow touch outside   
        dialog.setCanceledOnTouchOutside(false);
        // set dialog listener
        dialog.setOnUpdateDialogListener(new UpdateDialogListenerAdapter(this));
        return dialog;
    }
}
