/*
 * Supplies the version updater with the listener that builds the custom update dialog; each
 * request gets a new factory that links back to this provider.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.hithink.scannerhd.update.VersionUpdater;

class CustomDialogProvider implements VersionUpdater.DialogListenerProvider {
    final UpdatePresenter presenter;

    CustomDialogProvider(UpdatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public CustomVersionDialogListener getDialogListener() {
        return new CustomUpdateDialogFactory(this);
    }
}
