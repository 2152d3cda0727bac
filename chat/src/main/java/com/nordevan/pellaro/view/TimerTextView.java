/*
 * A TextView that shows a duration as minutes and seconds, starting with the text of the
 * call_duration_init string and holding a Timer only while it is attached to a window.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nordevan.pellaro.R;

import java.text.DecimalFormat;
import java.util.Timer;

public class TimerTextView extends TextView {


    /**
     * Every message, whatever its content, redraws the text from the seconds field as mm:ss; e.g.
     * 125 seconds gives 2 and 5, shown as 02:05.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int minute = getMinute();
            int second = getSecond();
            String formatedMinute = formatTime(minute);
            String formatedSecond = formatTime(second);
            setText(formatedMinute + ":" + formatedSecond);
        }
    };


    private Timer timer;
    private int seconds;
    private Context context;

    public TimerTextView(Context context) {
        this(context, null);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private String formatTime(int time) {
        // The 00 pattern pads to at least two digits, so 7 becomes 07 and 123 stays 123.
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(time);
    }

    private void init() {
        setText(context.getString(R.string.call_duration_init));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled Timer cannot be scheduled again, so the field is cleared and
        // onAttachedToWindow builds a new one on the next attach.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    private int getMinute() {
        return seconds / 60;
    }

    private int getSecond() {
        return seconds % 60;
    }

    public int getAllSecond() {
        return seconds;
    }

}
