// Stand-in for com.cpiz.android.bubbleview.BubblePopupWindow (BubbleView, not served): a
// PopupWindow showing a bubble next to an anchor view. setCancelOnTouch = dismiss on a touch inside,
// setCancelOnTouchOutside = dismiss on a touch outside, setDismissListener = told when dismissed
// (named by its use: the library's name for it is not known), showArrowTo = show.
package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    /** Told when the bubble is dismissed. */
    public interface DismissListener {
        void onDismiss();
    }

    private final BubbleStyle bubbleView;
    private boolean cancelOnTouch;
    private DismissListener dismissListener;

    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = bubbleView;
        setBackgroundDrawable(new ColorDrawable(0));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }
        });
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /** Dismiss when the bubble itself is touched. */
    public void setCancelOnTouch(boolean cancelOnTouch) {
        this.cancelOnTouch = cancelOnTouch;
    }

    /** Dismiss when the screen outside the bubble is touched. */
    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        setOutsideTouchable(cancelOnTouchOutside);
        setFocusable(cancelOnTouchOutside);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows the bubble beside the anchor, its arrow pointing the given way. */
    public void showArrowTo(View anchor, BubbleStyle.ArrowDirection direction) {
        if (bubbleView != null) {
            bubbleView.setArrowDirection(direction);
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        switch (direction) {
            case Up: // arrow up: bubble below the anchor
                x += (anchor.getWidth() - w) / 2;
                y += anchor.getHeight();
                break;
            case Down:
                x += (anchor.getWidth() - w) / 2;
                y -= h;
                break;
            case Left:
                x += anchor.getWidth();
                y += (anchor.getHeight() - h) / 2;
                break;
            case Right:
                x -= w;
                y += (anchor.getHeight() - h) / 2;
                break;
            default:
                x += (anchor.getWidth() - w) / 2;
                y += anchor.getHeight();
                break;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
