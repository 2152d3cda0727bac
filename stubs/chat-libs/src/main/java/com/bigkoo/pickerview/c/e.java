// Stand-in for com.bigkoo.pickerview.c.e (Android-PickerView listener, not served): time changed while scrolling.
package com.bigkoo.pickerview.c;

public interface e {
    void a(java.util.Date date);
}
