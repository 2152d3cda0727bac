/*
 * Runnable that calls hideKeyboard on the fragment it was given, so BaseBottomSheetDialogFragment
 * can post the call with a delay.
 */
package com.telnevio.core.base.bottomdialog;

class HideKeyboardTask implements Runnable {
    final BaseBottomSheetDialogFragment fragment;

    HideKeyboardTask(BaseBottomSheetDialogFragment baseBottomSheetDialogFragment) {
        this.fragment = baseBottomSheetDialogFragment;
    }

    @Override
    public void run() {
        fragment.hideKeyboard();
    }
}
