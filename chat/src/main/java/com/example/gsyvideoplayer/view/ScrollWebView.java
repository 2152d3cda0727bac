/*
 * A WebView that forwards each scroll-position change to one optional listener, after the platform
 * has handled it. Callers register that listener with setOnScrollListener and can read it back
 * with getOnScrollListener.
 */
package com.example.gsyvideoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    public interface OnScrollListener {
        void onScrolled(int left, int top, int oldLeft, int oldTop);
    }
    /**
     * Only one listener is held; setting a new one replaces the old, and setting null turns
     * forwarding off.
     */
    private OnScrollListener scrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public ScrollWebView(Context context,AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public OnScrollListener getOnScrollListener(){
        return this.scrollListener;
    }
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if(this.scrollListener!= null){
            this.scrollListener.onScrolled(left,top,oldLeft,oldTop);
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener= scrollListener;
    }
}
