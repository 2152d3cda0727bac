/*
 * Wires a WebView as a mail editor: the constructor turns on JavaScript and registers the bridge
 * under one global name, and every page load makes the body editable. Text and HTML are requested
 * by evaluating scripts that call back into the bridge, whose listener receives the answer. A text
 * request made before the first load is held until the page finishes.
 */
package com.nordevan.pellaro.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordevan.pellaro.jsbridge.EmailJavaScriptBridge;

/**
 * The mail editor in a WebView: the loaded body is made editable, and its text or HTML is read
 * back through EmailJavaScriptBridge.
 */
public class EmailWebBridge {

    private static final String NAME = "emailBridge";

    private final WebView webView;
    private final EmailJavaScriptBridge bridge;
    private boolean pageLoaded;
    private boolean textWanted;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public EmailWebBridge(Activity activity, WebView webView) {
        this.webView = webView;
        this.bridge = new EmailJavaScriptBridge(activity, webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.addJavascriptInterface(bridge, NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Never reset, so after the first load getHtmlText always asks at once.
                pageLoaded = true;
                run("document.body.contentEditable = true;");
                if (textWanted) {
                    textWanted = false;
                    requestText();
                }
            }
        });
    }

    /**
     * Posted to the view's queue so the script is evaluated on its thread. The result callback is
     * null because answers come back through the bridge object.
     */
    private void run(final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    private void requestText() {
        run("window." + NAME + ".showHtmlText(document.body ? document.body.innerText : '');");
    }

    /** Answers the editor's text once the page has loaded (its first state). */
    public void getHtmlText(EmailJavaScriptBridge.GetHtmlTextListener listener) {
        bridge.setGetHtmlTextListener(listener);
        if (pageLoaded) {
            requestText();
        } else {
            // Only one deferred request is remembered, and it is answered to whichever listener
            // was set last.
            textWanted = true;
        }
    }

    /** Answers the editor's text now. */
    public void loadHtmlText(EmailJavaScriptBridge.GetHtmlTextListener listener) {
        bridge.setGetHtmlTextListener(listener);
        // Asks at once, even if the page has not finished loading.
        requestText();
    }

    /** Answers the editor's HTML now. */
    public void getHtmlSource(EmailJavaScriptBridge.GetHtmlSourceListener listener) {
        bridge.setGetHtmlSourceListener(listener);
        run("window." + NAME + ".showSource(document.body ? document.body.innerHTML : '');");
    }
}
