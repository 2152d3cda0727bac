/*
 * A vertical index strip that draws 28 labels (a star, A to Z, and #) stacked evenly and maps
 * touches to them. A press or drag turns the touch y into a label index. When that index changes,
 * the strip tells the listener, shows the letter in the optional hint TextView and redraws it with
 * the chosen label highlighted. Release or cancel clears the selection and hides the hint. Drawing
 * and touch mapping both divide the view height by the label count.
 */
package com.telnevio.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnevio.core.R;
import com.telnevio.core.utils.DensityUtils;
import com.telnevio.core.utils.Logger;

public class SideBar extends View {

    //准备字母表用于展示
    public static String[] letters = { "★", "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * -1 means no label is selected; reset on release or cancel.
     */
    private int selectedIndex = -1;

    private Paint paint = new Paint();

    private TextView letterHintView;

    private Context context;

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
        int action = event.getAction();
        //触屏
        final float y = event.getY();
        final int oldIndex = selectedIndex;
        final LetterChangeListener listener = letterListener;
        // y is scaled to the label count and truncated toward zero. For example, height 560 and y
        // 105 give 105/560*28 = 5.25, so index 5, "E". A touch at y -10 gives -0.5, which
        // truncates to 0.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            // Covers down, move and other actions; work happens only when the index changes, so
            // the listener fires once per label crossed and out-of-range indexes are ignored.
            default:
                //当此次的字母下标等于之前的动作的下标的时候，移动的时候不重绘
                if (oldIndex != c) {
                    if (c >= 0 && c < letters.length) {
                        if (listener != null) {
                            listener.onLetterChanged(letters[c]);
                        }
                        if (letterHintView != null) {
                            letterHintView.setText(letters[c]);
                            letterHintView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.log("SideBar", "MotionEvent.ACTION_UP");
                selectedIndex = -1;
                invalidate();
                if (letterHintView != null) {
                    letterHintView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Always consumes the event so that the later moves and the release keep arriving.
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // screenHeight is only logged.
        int screenHeight = DensityUtils.getScreenHeight(context);
        int height = getHeight();
        Logger.log("SideBar", "screenHeight=" + screenHeight + "-->height=" + height);
        int width = getWidth();
        // Integer division leaves any remainder pixels unused at the bottom; 560/28 gives 20 px
        // per slot.
        int singleHeight = height / letters.length;//获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(R.color.bottom_tab_text_normal));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);//设置抗锯齿
            // Text size is 60% of the slot height, which is 12 px for a 20 px slot.
            paint.setTextSize((int) (singleHeight * 0.6));

            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.text_blue));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of slot i, so label 0 ends at singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The reset keeps the highlight color and fake bold from carrying over, which is why
            // every property is set again on each pass.
            paint.reset();// 重置画笔
        }
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.letterListener = listener;
    }

    /**
     * Null until set; touch handling checks it before calling.
     */
    private LetterChangeListener letterListener;

    public void setTextView(TextView hintView) {
        this.letterHintView = hintView;
    }

    public interface LetterChangeListener {

        void onLetterChanged(String letter);

    }

}
