package com.telnevio.core.view;

import android.content.res.Configuration;

import com.telnevio.core.base.ConfigurationListener;

/**
 * Keeps the dialog's width at its share of the display after a rotation.
 */
class DialogLifecycleObserver implements ConfigurationListener {

    final AlertDialog alertDialog;

    DialogLifecycleObserver(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        alertDialog.setDialogWidth();
    }
}
