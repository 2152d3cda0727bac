/*
 * A ScrollView that reports when scrolling starts and stops by polling scrollY every 100 ms.
 * Polling begins only when a finger lifts. The posted check keeps re-posting itself while the
 * position changes and stops once it holds still. onScrolled forwards every scroll change,
 * whatever caused it.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {

    private Runnable scrollCheckRunnable;
    /**
     * Shared by the touch listener and the check: the position seen at the last lift or check.
     */
    private int lastScrollY;

    private ScrollListener scrollListener;

    public LazyScrollView(Context context){
        super(context);
        init();
    }

    public LazyScrollView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        init();
    }

    public LazyScrollView(Context context,AttributeSet attributeSet,int defStyle){
        super(context,attributeSet,defStyle);
        init();
    }

    private void init(){
        scrollCheckRunnable = new Runnable() {
            @Override
            public void run() {
                int currentY = LazyScrollView.this.getScrollY();// 获取当前的滚动高度
                // Example: lift at 300, then 520 gives onScrollStarted and a re-post, 600 gives it
                // again, and 600 once more gives onScrollStopped and ends polling; the start
                // callback repeats on every moving check.
                if(lastScrollY == currentY){
                    // 如果没有改变且停止（注：发生改变表示没有停止）
                    if(scrollListener != null){
                        scrollListener.onScrollStopped();
                    }
                }else{
                    // 未停止
                    if(scrollListener != null){
                        scrollListener.onScrollStarted();
                    }
                    // Re-reads the position so the next check compares against this one.
                    lastScrollY = LazyScrollView.this.getScrollY();
                    LazyScrollView.this.postDelayed(scrollCheckRunnable, 100);
                }
            }
        };

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolls made by code without a finger lift get only onScrolled, never start or
                // stop.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // Cancels a check pending from an earlier lift, so only one polling chain runs
                    // at a time.
                    LazyScrollView.this.removeCallbacks(scrollCheckRunnable);
                    lastScrollY = LazyScrollView.this.getScrollY();
                    LazyScrollView.this.postDelayed(scrollCheckRunnable,100);
                }
                // Returning false lets ScrollView still handle the touch itself.
                return false;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null){
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(ScrollListener listener){
        scrollListener = listener;
    }

    public interface ScrollListener{
        void onScrollStopped();
        void onScrolled(int l,int t,int oldl,int oldt);
        void onScrollStarted();
    }

}
