/*
 * Click handler that reports option 4 to the ChoiceDialog's listener, when one is set, then
 * dismisses the dialog in either case.
 */
package com.telnevio.weldefen.main.widget;

import android.view.View;

class OptionFourClickListener implements View.OnClickListener {
    final ChoiceDialog choiceDialog;

    OptionFourClickListener(ChoiceDialog choiceDialog) {
        this.choiceDialog = choiceDialog;
    }

    @Override
    public void onClick(View view) {
        if (choiceDialog.listener != null)
            choiceDialog.listener.onOptionSelected(4);
        choiceDialog.dialog.dismiss();
    }
}
