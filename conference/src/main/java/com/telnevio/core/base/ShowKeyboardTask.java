/*
 * Runnable that, when its context is non-null, makes the EditText enabled and focusable, gives it
 * focus and asks InputMethodManager to show the soft keyboard for it.
 */
package com.telnevio.core.base;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardTask implements Runnable {
    final BaseFragment fragment;
    final Context context;
    final EditText editText;

    ShowKeyboardTask(BaseFragment fragment, Context context, EditText editText) {
        this.fragment = fragment;
        this.context = context;
        this.editText = editText;
    }

    public void run() {
        if (this.context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) this.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        this.editText.setEnabled(true);
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        this.editText.requestFocus();

        // Focus is requested first because showSoftInput is meant for the view that currently
        // holds focus; flag 0 asks for no special show mode.
        imm.showSoftInput(editText, 0);
    }
}
