/*
 * Click handler that closes the given ChoiceDialog's dialog without reporting any option to its
 * listener.
 */
package com.telnevio.weldefen.main.widget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ChoiceDialog choiceDialog;

    DismissClickListener(ChoiceDialog choiceDialog) {
        this.choiceDialog = choiceDialog;
    }

    @Override
    public void onClick(View view) {
        choiceDialog.dialog.dismiss();
    }
}
