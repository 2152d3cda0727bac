/*
 * Passes the dialog, the listener and the dismiss flag unchanged to DialogButtonClickListener and
 * adds nothing else.
 */
package com.telnevio.core.view;

import android.view.View;

/**
 * The positive button of an AlertDialog.
 */
class PositiveClickListener extends DialogButtonClickListener {

    PositiveClickListener(AlertDialog alertDialog, View.OnClickListener listener, boolean isDismiss) {
        super(alertDialog, listener, isDismiss);
    }
}
