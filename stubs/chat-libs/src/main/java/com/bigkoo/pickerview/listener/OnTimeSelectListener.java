// Stand-in for com.bigkoo.pickerview.listener.OnTimeSelectListener (Android-PickerView listener, not served): time chosen.
package com.bigkoo.pickerview.listener;

public interface OnTimeSelectListener {
    void onTimeSelect(java.util.Date date, android.view.View v);
}
