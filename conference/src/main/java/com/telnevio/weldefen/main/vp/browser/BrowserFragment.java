/*
 * Shows a web page in a WebView with a progress bar, a title bar that can follow the page's own
 * title, and handling for location prompts, script alerts, certificate errors, mailto and tel
 * links, downloads and file uploads. setPageInfo must run before initView, because initWebView
 * reads url and closes the activity when it is empty. The inner ChromeClient and WebClient share
 * title, autoTitle, titleReceived and updateTitleEnabled to decide which title to show. A page's
 * file request is stored in uploadMessageAboveL, passes through the storage permission request and
 * the image chooser, and returns through onActivityResult, where the pending callback is answered.
 */
package com.telnevio.weldefen.main.vp.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.StringUtils;
import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ImageChooser;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.PermissionUtils;
import com.telnevio.core.view.AlertDialog;
import com.telnevio.core.view.ScrollWebView;
import com.telnevio.weldefen.main.R;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class BrowserFragment extends BaseFragment {


    /**
     * Extra keys shared with BrowserActivity, which writes them in start and reads them in
     * readIntentParams.
     */
    public final static String BROWSER_TITLE_COLOR_ID = "browser_title_color_id";

    public final static String BROWSER_TITLE_KEY = "browser_title_key";

    public final static String BROWSER_URL_KEY = "browser_url_key";

    private String title;

    private String url;

    /**
     * autoTitle is true when no title was given, letting page titles fill the title bar;
     * titleReceived records whether the page now loading reported a usable title.
     */
    private boolean autoTitle = false;
    private boolean titleReceived = false;

    /**
     * Set from releasePresenters in initWebView; when false, page titles are still tracked in
     * titleReceived but not shown.
     */
    private boolean updateTitleEnabled = true;

    private String currentUrl;

    private WebViewHelper webHelper;
    /**
     * Request code for results routed to ImageChooser.handleResult; the permission callback
     * launches the chooser with 99, which onActivityResult handles separately.
     */
    private int fileChooserRequestCode = 100;


    protected ProgressBar progressBar;

    protected ScrollWebView webView;

    /**
     * Pending upload callbacks from the page, set by onShowFileChooser (array form) and answered
     * by onActivityResult, FilePermissionCallback or ImageChooserResultHandler.
     */
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> uploadMessageAboveL;

    private int lastProgress = 0;

    public static BrowserFragment newInstance() {
        return new BrowserFragment();
    }


    private void requestFilePermission(Activity activity) {
        PermissionUtils.request(activity, Permission.Group.STORAGE, new FilePermissionCallback(this));
    }

    /**
     * Takes the single Uri from the intent's data string. With no intent or no data string, the
     * callback is answered with null.
     */
    private void handleUploadData(Intent intent) {
        // Called only while uploadMessageAboveL is set; a null intent means the chooser returned
        // no data.
        if (intent == null) {
            Logger.d(tag, "uploadImageMessageAbovel data->error");
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
            return;
        }

        String dataString = intent.getDataString();

        if (dataString != null) {
            Uri[] resultUris = new Uri[]{Uri.parse(dataString)};
            uploadMessageAboveL.onReceiveValue(resultUris);
            uploadMessageAboveL = null;
        } else {
            Logger.d(tag, "uploadImageMessageAbovel dataString or clipData ->error");
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    private void goBackOrFinish() {
        // Back steps through the page history first; the activity closes only when there is
        // nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();

        goBackOrFinish();
    }

    @Override
    public void initView(View rootView, Bundle bundle) {
        addContentView(R.layout.page_browser);

        bindViews();

        // Views are bound first because initWebView and the clients use webView and progressBar.
        initWebView();
    }

    private void initWebView() {
        // No URL means setPageInfo was not called or got an empty value, so the host activity is
        // closed, with the exception caught in case the fragment is no longer attached.
        if (TextUtils.isEmpty(url)) {
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            autoTitle = TextUtils.isEmpty(title);

            setMidTitle(title);

            // A subclass can override releasePresenters to keep the given title fixed.
            updateTitleEnabled = releasePresenters();

            webHelper = new WebViewHelper();
            webHelper.init(getActivity(), webView);
            // Both clients and the download listener are attached before loadUrl so the first load
            // already reports progress, titles and link handling.
            webView.setWebViewClient(new WebClient());
            webView.setWebChromeClient(new ChromeClient());
            webView.setDownloadListener(new DownloadHandler(this));

            loadUrl(url);
        }
    }

    private void bindViews() {
        progressBar = (ProgressBar) findView(R.id.id_browser_progressbar);
        webView = (ScrollWebView) findView(R.id.id_browser_scroll_webView);
    }

    public void setPageInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        return null;
    }

    /**
     * 加载Url
     */
    protected void loadUrl(String url) {
        Logger.d(tag, "loadUrl url=" + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    // true lets received page titles replace the title bar text
    protected boolean releasePresenters() {
        return true;
    }


    public class ChromeClient extends WebChromeClient {


        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {

            // Every path answers the callback exactly once; retain is always false, so WebView
            // does not remember the answer for the origin.
            if (getActivity() == null) {
                callback.invoke(origin, false, false);
                return;
            }

            final AlertDialog dialog = new AlertDialog(getActivity());
            dialog.build();

            dialog.setTitle(getString(R.string.hint));
            dialog.setMessage(origin);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.invoke(origin, true, false);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.invoke(origin, false, false);
                }
            });

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, final String message,
                                 final JsResult result) {
            // Returning false without an activity leaves the alert to WebView's default handling;
            // returning true below means this code must answer result itself.
            if (getActivity() == null) {
                return false;
            }

            AlertDialog dialog = new AlertDialog(getActivity());
            dialog.build();

            dialog.setTitle(getString(R.string.hint));
            dialog.setMessage(message);
            dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok), new JsAlertOkListener(this, dialog, result));

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                // If the dialog cannot be shown, the script is released at once so the page does
                // not stay blocked.
                result.cancel();
            }

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Example: progress 40 shows the bar at 40, and 100 hides it until the next load
            // reports less than 100.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);

            Logger.d(tag, "onReceivedTitle=" + title);

            // Empty titles, titles arriving when a fixed title was given, and titles equal to the
            // URL are ignored, so titleReceived stays false for them.
            if (TextUtils.isEmpty(title)) {
                return;
            }

            if (!autoTitle) {
                return;
            }

            if (url == null || url.equals(title)) {
                return;
            }

            // Example: with no title given, a page reporting "Docs" stores "Docs" in title; if the
            // next page reports none, onPageFinished shows "Docs" again.
            titleReceived = true;

            if (updateTitleEnabled) {
                BrowserFragment.this.title = title;
                setMidTitle(title);
            }
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Kept for onActivityResult and the permission and chooser callbacks to answer;
            // returning true tells WebView the app takes the request and will call it.
            uploadMessageAboveL = filePathCallback;

            // captureEnabled is only logged; the flow is the same with or without capture.
            boolean captureEnabled = fileChooserParams != null ? fileChooserParams.isCaptureEnabled() : false;
            openImageChooser(captureEnabled);

            return true;
        }
    }


    private void openImageChooser(boolean captureOnly) {

        Logger.d(tag, "openImageChooserActivity captureOnly=" + captureOnly);

        // Only starts the storage permission request; FilePermissionCallback opens the chooser
        // once it is granted.
        requestFilePermission(getActivity());
    }

    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Logger.d(tag, "onPageFinished url=" + url);

            currentUrl = url;

            // Turns automatic image loading back on once a page has finished, if the settings had
            // it off.
            if (!BrowserFragment.this.webView.getSettings().getLoadsImagesAutomatically()) {
                BrowserFragment.this.webView.getSettings().setLoadsImagesAutomatically(true);
            }

            // Restores the known title when this page reported none, so a fixed title stays in the
            // bar across navigations.
            if (updateTitleEnabled && !titleReceived && !StringUtils.isEmpty(title)) {
                setMidTitle(title);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            Logger.d(tag, "onPageStarted url=" + url);

            currentUrl = url;
            // Reset per page so onPageFinished can tell whether this load produced its own title.
            titleReceived = false;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failUrl) {
            super.onReceivedError(webView, errorCode, description, failUrl);
            Logger.d(tag, "onReceivedError " + errorCode);
        }

        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler errorHandler,
                                       SslError error) {
            // The load waits on errorHandler until the dialog or its no-activity fallback answers
            // it.
            showSslErrorDialog(errorHandler);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.d(tag, "shouldOverrideUrlLoading " + url);

            currentUrl = url;

            // true stops WebView from loading the URL itself; false lets it load normally.
            return handleSpecialScheme(webView, url);
        }
    }


    private void showSslErrorDialog(final SslErrorHandler errorHandler) {
        // Without an activity no dialog can be shown, so the load is cancelled.
        if (getActivity() == null) {
            errorHandler.cancel();
            return;
        }

        AlertDialog dialog = new AlertDialog(getActivity());
        dialog.build();

        dialog.setTitle(getString(R.string.hint));
        dialog.setMessage(getString(R.string.notification_error_ssl_cert_invalid));
        dialog.setPositiveButton(getString(R.string._continue), new SslProceedListener(this, errorHandler));
        dialog.setNegativeButton(getString(R.string.cancel), new SslCancelListener(this, errorHandler));

        dialog.show();
    }

    private boolean handleSpecialScheme(WebView webView, String url) {
        Logger.d(tag, "filterScheme url=" + url);
        // Example: mailto:x@y?subject=Hi becomes a send intent with EXTRA_EMAIL {x@y} and
        // EXTRA_SUBJECT Hi; a missing mail app is only logged.
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            if (mt.getCc() != null) {
                i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
            }
            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            webView.reload();
            return true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {

            // Opens the dialer with the number filled in rather than placing a call.
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for either chooser code, 99 or 100, that are not RESULT_OK answer the pending
        // callback with null so the page's file input is not left waiting.
        if (resultCode != Activity.RESULT_OK && (requestCode == 99 || requestCode == fileChooserRequestCode)) {
            Logger.d(tag, "onActivityResult requestCode = " + requestCode + " error");

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 99) {

            // Nothing pending means the page no longer waits for a file, so the result is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                Logger.d(tag, "uploadMessage and uploadMessageAboveL->error");
                return;
            }

            // uploadMessage takes the single Uri from data; the array callback goes through
            // handleUploadData, which reads the data string instead.
            Uri result = data != null ? data.getData() : null;
            if (uploadMessage != null && result != null) {
                uploadMessage.onReceiveValue(result);
                return;
            } else if (uploadMessageAboveL != null) {
                handleUploadData(data);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == fileChooserRequestCode) {

            if (uploadMessage == null && uploadMessageAboveL == null) {
                Logger.d(tag, "uploadMessage and uploadMessageAboveL->error");
                return;
            }

            // Hands the result to ImageChooser with 160 and 160 as given; it reports back through
            // ImageChooserResultHandler.
            ImageChooser.getInstance().handleResult(requestCode, 160, 160, BrowserFragment.this, requestCode, resultCode, data, new ImageChooserResultHandler(this));
        }
    }
}
