/*
 * A WebView that shows a thin horizontal progress bar as a child view and loads every link inside
 * itself. ProgressChromeClient updates the bar during a load and hides it at 100. onScrollChanged
 * moves the bar to the scroll offset so it stays at the top of the visible area. The constructor
 * also turns on pinch zoom and the wide-viewport and overview settings.
 */
package com.nordevan.pellaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nordevan.pellaro.R;

/**
 * Description: 自定义webview
 */
public class ProgressWebView extends WebView{
    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context,null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @SuppressLint("NewApi")
    public ProgressWebView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        // A horizontal bar 5 px high, using the app's progress_bar drawable for its fill.
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 5, 0);
        progressBar.setLayoutParams(layoutParams);
        Drawable drawable = context.getResources().getDrawable( R.drawable.progress_bar);
        progressBar.setProgressDrawable( drawable);

        addView(progressBar);

        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link navigation is loaded in this same view instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings  = getSettings();
        webSettings.setSupportZoom(true); // 启用缩放功能
        webSettings.setBuiltInZoomControls(true); // 调整比例
        // The version check guards setDisplayZoomControls; with it, pinch zoom works but the
        // on-screen zoom buttons stay hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            webSettings.setDisplayZoomControls(false); // 隐藏控制按钮
        }
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 排版适应屏幕
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Scroll offsets become the bar's absolute position, so the bar follows the scrolled
        // content origin.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any lower value shows it again, so the next load brings it
            // back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            }else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }
}
