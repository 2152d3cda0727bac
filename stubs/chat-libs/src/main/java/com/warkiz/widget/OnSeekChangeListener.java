// Stand-in for com.warkiz.widget.OnSeekChangeListener (IndicatorSeekBar's change listener, not served):
// onSeeking while seeking, onStartTrackingTouch when a drag starts, onStopTrackingTouch when it ends.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
