package com.telnevio.weldefen.main.vp.browser;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telnevio.core.utils.Logger;

/**
 * Sets up the browser page's WebView: scripts and storage on, pages fitted to the screen, images
 * loaded once the page has finished (BrowserFragment switches them back on), mixed content allowed.
 */
class WebViewHelper {

    void init(Context context, WebView webView) {
        if (context == null || webView == null) {
            Logger.error("WebViewHelper", "init context or webView is null>error!");
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setVerticalScrollBarEnabled(false);
    }
}
