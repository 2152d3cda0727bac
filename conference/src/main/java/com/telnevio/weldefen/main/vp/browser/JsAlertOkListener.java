/*
 * Handles the OK button of the script-alert dialog: it closes the dialog, then releases the page's
 * waiting alert through the JsResult so its script continues.
 */
package com.telnevio.weldefen.main.vp.browser;

import android.view.View;
import android.webkit.JsResult;

import com.telnevio.core.view.AlertDialog;

class JsAlertOkListener implements View.OnClickListener {

    final BrowserFragment.ChromeClient chromeClient;
    final AlertDialog dialog;
    final JsResult result;

    JsAlertOkListener(BrowserFragment.ChromeClient chromeClient, AlertDialog dialog, JsResult result) {
        this.chromeClient = chromeClient;
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        result.cancel();
    }
}
