/*
 * Click handler attached to each clickable action-sheet row. It dismisses the sheet's dialog
 * first, then, if the row's item has a listener, passes it the row's index in the sheet's item
 * list.
 */
package com.telnevio.core.view.actionsheet;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final ActionSheetDialog dialog;
    final ActionSheetDialog.ActionSheetItem item;
    final int position;

    ItemClickListener(ActionSheetDialog dialog, ActionSheetDialog.ActionSheetItem item, int position) {
        this.dialog = dialog;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dialog.dismiss();
        ActionSheetDialog.OnItemClickListener listener = item.getClickListener();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
