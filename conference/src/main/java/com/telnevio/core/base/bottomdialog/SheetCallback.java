/*
 * A new instance is created on each onStart of MyBottomSheetDialogFragment, binding the sheet
 * behaviour's events to that fragment and that dialog.
 */
package com.telnevio.core.base.bottomdialog;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 将bottom sheet回调转给fragment，隐藏时关闭对话框
 */
class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final MyBottomSheetDialogFragment fragment;
    final BottomSheetDialog dialog;

    SheetCallback(MyBottomSheetDialogFragment myBottomSheetDialogFragment, BottomSheetDialog dialog) {
        this.fragment = myBottomSheetDialogFragment;
        this.dialog = dialog;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        fragment.onSlide(bottomSheet, slideOffset);
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        fragment.onStateChanged(bottomSheet, newState);
        // The fragment hook runs first, so a subclass sees STATE_HIDDEN before the dialog is
        // dismissed.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.dismiss();
        }
    }
}
