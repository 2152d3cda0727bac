package com.telnevio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollWebView extends WebView
{


    public ScrollWebView(Context context)
    {
        super(context);
    }


    public ScrollWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Last clampedY reported by onOverScrolled; it is true when the content was held at a vertical
     * edge.
     */
    private boolean clampedY = false;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY)
    {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        this.clampedY = clampedY;
    }

    /**
     * Tells the grandparent whether it may intercept the gesture, so this view must sit at least
     * two levels below a parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        clampedY = false;
                        getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    // While moving, the grandparent may intercept only after the content has hit a
                    // vertical edge.
                    case MotionEvent.ACTION_MOVE:
                        getParent().getParent().requestDisallowInterceptTouchEvent(!clampedY);
                        break;
                    default:
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

}
