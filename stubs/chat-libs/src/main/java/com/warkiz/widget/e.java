// Stand-in for com.warkiz.widget.e (IndicatorSeekBar's seek parameters, not served).
package com.warkiz.widget;

public class e {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;

    public e(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
