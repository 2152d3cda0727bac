/*
 * Adds no behavior of its own: the dialog, the listener and the dismiss flag go unchanged to
 * DialogButtonClickListener.
 */
package com.telnevio.core.view;

import android.view.View;

/**
 * The negative button of an AlertDialog.
 */
class NegativeClickListener extends DialogButtonClickListener {

    NegativeClickListener(AlertDialog alertDialog, View.OnClickListener listener, boolean isDismiss) {
        super(alertDialog, listener, isDismiss);
    }
}
