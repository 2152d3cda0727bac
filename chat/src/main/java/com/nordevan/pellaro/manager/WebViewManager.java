package com.nordevan.pellaro.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nordevan.pellaro.jsbridge.EmailJavaScriptBridge;

/**
 * Sets up the WebView that shows a mail body: local inline images, zoom, and the bridge that
 * resizes the view to its content.
 */
public class WebViewManager {

    private final WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewManager(Activity activity, WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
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
