// Stand-in for com.bigkoo.pickerview.c.c (Android-PickerView listener, not served): cancel / clear button.
package com.bigkoo.pickerview.c;

public interface c {
    void a();
}
