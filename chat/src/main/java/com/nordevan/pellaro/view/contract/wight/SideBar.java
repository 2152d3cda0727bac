/*
 * Vertical index strip of 28 labels (a star, A to Z and #), each given an equal slice of the view
 * height. A touch maps the finger's y position to a slice, highlights it, shows it in an optional
 * tip TextView and notifies the listener. Lifting or cancelling clears the highlight and hides the
 * tip. The selected index is shared between touch handling and drawing.
 */
package com.nordevan.pellaro.view.contract.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;

/**
 * 右侧的A-Z的side bar
 */
public class SideBar extends View {

    private Context context;

    public static String[] letters = {"★", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    /**
     * A value of -1 means no letter is touched, and onDraw highlights only an index that matches.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();

    private TextView tipTextView;

    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }


    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // For example, with height 560 and y 100, (int)(100 / 560 * 28) = 5, which is the label E.
        final int index = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.debug("SideBar","MotionEvent.ACTION_UP");
                selectedIndex = -1;
                invalidate();
                if (tipTextView != null) {
                    tipTextView.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Callbacks fire only when the slice changes, so dragging within one letter sends
                // a single call. Indices outside 0 to 27 keep the previous selection.
                if (oldSelectedIndex != index) {
                    if (index >= 0 && index < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[index]);
                        }
                        if (tipTextView != null) {
                            tipTextView.setText(letters[index]);
                            tipTextView.setVisibility(VISIBLE);
                        }
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event, so the whole drag stays with this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The screen height is only logged.
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int height = getHeight();
        LogUtils.debug("SideBar","screenHeight="+screenHeight+"-->height="+height);
        int width = getWidth();
        // The row height uses integer division: a height of 560 gives 20 per row and a text size
        // of 12. Row 1 is drawn with its baseline at y 40, the bottom of its slice.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(R.color.bottom_tab_text_normal));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize((int) (singleHeight * 0.6));
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.text_blue));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset clears the highlight color and fake bold so they don't carry over to the next
            // label, which is why every property is set again at the top of the loop.
            paint.reset();
        }
    }


    /**
     * 回调方法
     *
     * @param listener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * 为SideBar设置显示字母的TextView
     *
     * @param textView
     */
    public void setTextView(TextView textView) {
        // This is optional; when it is null, touches only highlight and notify.
        this.tipTextView = textView;
    }

}
