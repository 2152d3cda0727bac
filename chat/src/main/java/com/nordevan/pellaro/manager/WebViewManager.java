package com.nordevan.pellaro.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nordevan.pellaro.jsbridge.EmailJavaScriptBridge;

/**
 * Sets up the WebView that shows a mail body: local inline images and zoom. A received mail is
 * not trusted, so its scripts stay off, and with them the bridge that resizes the view.
 */
public class WebViewManager {

    private final WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewManager(Activity activity, WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.addJavascriptInterface(new EmailJavaScriptBridge(activity, webView), "emailBridge");
    }
}
