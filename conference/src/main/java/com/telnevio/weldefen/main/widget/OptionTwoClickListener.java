/*
 * Click handler that passes option 2 to the ChoiceDialog's listener, when one is set, then
 * dismisses the dialog in either case.
 */
package com.telnevio.weldefen.main.widget;

import android.view.View;

class OptionTwoClickListener implements View.OnClickListener {
    final ChoiceDialog choiceDialog;

    OptionTwoClickListener(ChoiceDialog choiceDialog) {
        this.choiceDialog = choiceDialog;
    }

    @Override
    public void onClick(View view) {
        if (choiceDialog.listener != null)
            choiceDialog.listener.onOptionSelected(2);
        choiceDialog.dialog.dismiss();
    }
}
