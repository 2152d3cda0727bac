// Stand-in for an Android-PickerView listener (not served), named by its use: the picker's cancel / clear button.
package com.bigkoo.pickerview.listener;

public interface OnCancelListener {
    void onCancel();
}
