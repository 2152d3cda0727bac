/*
 * Handles the cancel button of the certificate-error dialog by cancelling the pending load through
 * its SslErrorHandler.
 */
package com.telnevio.weldefen.main.vp.browser;

import android.view.View;
import android.webkit.SslErrorHandler;

class SslCancelListener implements View.OnClickListener {

    final BrowserFragment fragment;
    final SslErrorHandler handler;

    SslCancelListener(BrowserFragment fragment, SslErrorHandler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.cancel();
    }
}
