/*
 * Handles the continue button of the certificate-error dialog by telling its SslErrorHandler to
 * proceed with loading the page.
 */
package com.telnevio.weldefen.main.vp.browser;

import android.view.View;
import android.webkit.SslErrorHandler;

class SslProceedListener implements View.OnClickListener {
    final BrowserFragment fragment;
    final SslErrorHandler handler;

    SslProceedListener(BrowserFragment fragment, SslErrorHandler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.proceed();
    }
}
