/*
 * Click handler that reports option 1 to the ChoiceDialog's listener, if one is set, then
 * dismisses the dialog in either case.
 */
package com.telnevio.weldefen.main.widget;

import android.view.View;

class OptionOneClickListener implements View.OnClickListener {
    final ChoiceDialog choiceDialog;

    OptionOneClickListener(ChoiceDialog choiceDialog) {
        this.choiceDialog = choiceDialog;
    }

    @Override
    public void onClick(View view) {
        if (choiceDialog.listener != null)
            choiceDialog.listener.onOptionSelected(1);
        choiceDialog.dialog.dismiss();
    }
}
