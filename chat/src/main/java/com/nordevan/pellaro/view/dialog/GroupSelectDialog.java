/*
 * Lets the user pick one team from a single-choice list and reports the chosen team id. setData
 * stores the current id and its own list of the blocks. showDialog builds a new AlertDialog from
 * them and checks the row whose team id equals the current one. A tap closes the dialog before
 * telling the listener.
 */
package com.nordevan.pellaro.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nordevan.pellaro.retorfit.entity.AppBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks which team's app group the workbench shows: a single-choice list of the teams, the one
 * shown now checked.
 */
public class GroupSelectDialog {

    public interface GroupSelectListener {
        void onGroupSelected(String selectCompanyId);
    }

    private final Context context;
    private GroupSelectListener listener;
    private String currentId;
    /**
     * The dialog's own list, so later changes to the caller's list do not reach it until setData
     * is called again.
     */
    private final List<AppBlock> blocks = new ArrayList<>();
    private AlertDialog dialog;

    public GroupSelectDialog(Context context) {
        this.context = context;
    }

    public void setGroupSelectListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    public void setData(String currentId, List<AppBlock> appBlocks) {
        this.currentId = currentId;
        blocks.clear();
        if (appBlocks != null) {
            blocks.addAll(appBlocks);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showDialog() {
        if (context == null) {
            return;
        }
        String[] names = new String[blocks.size()];
        // Stays -1, which checks no row, when currentId is null or matches no team.
        int checked = -1;
        for (int i = 0; i < blocks.size(); i++) {
            AppBlock block = blocks.get(i);
            // Null names show as empty rows, so the array holds no nulls.
            names[i] = block.getTeam_name() == null ? "" : block.getTeam_name();
            if (currentId != null && currentId.equals(block.getTeam_id())) {
                checked = i;
            }
        }
        // A new dialog is made on every call and replaces the field, so isShowing reports only on
        // the latest one.
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // The names array was built from this same list, so an index that passes
                        // this bounds check picks the matching block.
                        if (listener != null && which >= 0 && which < blocks.size()) {
                            listener.onGroupSelected(blocks.get(which).getTeam_id());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
