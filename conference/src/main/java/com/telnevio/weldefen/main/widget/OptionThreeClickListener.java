/*
 * Click handler that reports option 3 to the ChoiceDialog's listener, when one is set, and then
 * dismisses the dialog in either case.
 */
package com.telnevio.weldefen.main.widget;

import android.view.View;

class OptionThreeClickListener implements View.OnClickListener {
    final ChoiceDialog choiceDialog;

    OptionThreeClickListener(ChoiceDialog choiceDialog) {
        this.choiceDialog = choiceDialog;
    }

    @Override
    public void onClick(View view) {
        if (choiceDialog.listener != null)
            choiceDialog.listener.onOptionSelected(3);
        choiceDialog.dialog.dismiss();
    }
}
