/*
 * Receives calls from JavaScript in an email WebView page. showSource keeps the page's HTML and
 * passes it to a source listener, showHtmlText passes text to a text listener, and resize sets the
 * WebView to the height the page reports. Listeners are attached afterwards through the setters.
 * Calls that arrive while a listener is null go nowhere, except that showSource still stores the
 * HTML.
 */
package com.nordevan.pellaro.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import bolts.Task;

import com.nordevan.pellaro.utils.LogUtils;

import java.util.concurrent.Callable;

/**
 * 邮件Html页面和Java交互对象
 */

public class EmailJavaScriptBridge {
    private static final String TAG = "EmailJavaScriptBridge";
    //外层WebView
    private WebView mWebView;
    //上下文
    private Context mContext;
    //页面Html源代码
    private String pageSource;
    //获取Html源码监听器
    private GetHtmlSourceListener mGetHtmlSourceListener;
    //获取Html文字监听器
    private GetHtmlTextListener mGetHtmlTextListener;

    public EmailJavaScriptBridge(Context mContext, WebView mWebView) {
        this.mContext = mContext;
        this.mWebView = mWebView;
    }

    //获取html页面
    @JavascriptInterface
    public void showSource(String html) {
        LogUtils.log(TAG, "showSource html=" + html);
        pageSource = html;
        if (mGetHtmlSourceListener != null) {
            mGetHtmlSourceListener.getSource(html);
        }
    }

    //显示Html文字
    @JavascriptInterface
    public void showHtmlText(String html) {
        LogUtils.log(TAG, "showHtmlText html=" + html);
        if (mGetHtmlTextListener != null) {
            mGetHtmlTextListener.getText(html);
        }
    }

    //设置Html尺寸
    @JavascriptInterface
    public void resize(final float width, final float height) {
        LogUtils.log(TAG, "============resize");
        // Methods marked @JavascriptInterface run on a WebView background thread, not the UI
        // thread, so the layout change is posted to the UI thread executor.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                LogUtils.log(TAG, "resize html page width=" + width + ",height=" + height);
                // Width is always the full display width. The height argument is in CSS pixels and
                // is scaled by display density, so 800 at density 2.0 gives 1600 px.
                mWebView.setLayoutParams(new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels
                        , (int) (height * mContext.getResources().getDisplayMetrics().density)));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    //获取页面Html源代码监听接口
    public interface GetHtmlSourceListener {
        void getSource(String html);
    }

    public void setGetHtmlSourceListener(GetHtmlSourceListener listener) {
        mGetHtmlSourceListener = listener;
    }

    //获取页面html文本监听接口
    public interface GetHtmlTextListener {
        void getText(String text);
    }

    public void setGetHtmlTextListener(GetHtmlTextListener listener) {
        mGetHtmlTextListener = listener;
    }
}
