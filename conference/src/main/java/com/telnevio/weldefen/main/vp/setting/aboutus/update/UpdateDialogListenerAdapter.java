/*
 * Answers the custom update dialog's confirm and cancel events, and keeps a link to the factory
 * that built the dialog.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import com.hithink.scannerhd.update.dialog.UpdateVersionDialog;

class UpdateDialogListenerAdapter implements UpdateVersionDialog.OnUpdateDialogListener {
    final CustomUpdateDialogFactory factory;

    UpdateDialogListenerAdapter(CustomUpdateDialogFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
    }
}
