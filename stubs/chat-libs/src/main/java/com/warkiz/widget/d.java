// Stand-in for com.warkiz.widget.d (IndicatorSeekBar's change listener, not served):
// a(e) while seeking, a(bar) when a drag starts, b(bar) when it ends.
package com.warkiz.widget;

public interface d {
    void a(e seekParams);

    void a(IndicatorSeekBar seekBar);

    void b(IndicatorSeekBar seekBar);
}
