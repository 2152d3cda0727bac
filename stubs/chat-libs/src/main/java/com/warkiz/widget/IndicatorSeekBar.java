// Stand-in for com.warkiz.widget.IndicatorSeekBar (not served): a SeekBar with the track colours
// and listener names the chat code calls.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private OnSeekChangeListener listener;
    private boolean userSeekAble = true;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = progress;
                    params.progressFloat = progress;
                    params.fromUser = fromUser;
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * true stops the user from dragging the thumb; false allows it again. Named by its use (called
     * with true beside setEnabled(false)): which library member the code's short name stood for is
     * not known.
     */
    public void setUserSeekDisabled(boolean disableUserSeek) {
        this.userSeekAble = !disableUserSeek;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (!userSeekAble) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setTrackProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setTrackBackGroundProgressColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }
}
