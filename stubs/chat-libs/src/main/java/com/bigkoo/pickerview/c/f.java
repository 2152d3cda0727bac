// Stand-in for com.bigkoo.pickerview.c.f (Android-PickerView listener, not served): time chosen.
package com.bigkoo.pickerview.c;

public interface f {
    void a(java.util.Date date, android.view.View v);
}
