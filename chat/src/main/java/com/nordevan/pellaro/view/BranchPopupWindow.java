/*
 * Lists branch names in a white ListView popup 200dp wide. On a tap it reports that row's
 * position, id and name and then dismisses. The adapter is backed by names, a list of strings
 * copied from branches. When the caller passes a list, branches is that same list, so the rows
 * follow its changes only after refresh copies them again.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nordevan.pellaro.retorfit.entity.Branch;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down list of a company's branches on the directory screens; a tap picks a branch (tells the listener its
 * position, id and name) and closes the list. refresh() redraws it after the branch list changed.
 */
public class BranchPopupWindow extends PopupWindow {

    private final List<Branch> branches;
    /**
     * The adapter holds this exact list, so refresh clears and refills it in place rather than
     * replacing it.
     */
    private final List<String> names = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;

    public BranchPopupWindow(Context context, List<Branch> branches, final BranchSelectListener listener) {
        super(context);
        this.branches = branches == null ? new ArrayList<Branch>() : branches;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against branches, which may differ from the rows shown
                // if it changed without a refresh. An out-of-range tap still dismisses, with no
                // callback.
                if (position >= 0 && position < BranchPopupWindow.this.branches.size()) {
                    Branch branch = BranchPopupWindow.this.branches.get(position);
                    if (listener != null) {
                        listener.onBranchSelected(position, branch.getBranchId(), branch.getBranchName());
                    }
                }
                dismiss();
            }
        });
        setContentView(listView);
        // 200dp in pixels, truncated, e.g. 600px at density 3.0 or 300px at density 1.5.
        setWidth((int) (200 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        refresh();
    }

    public void refresh() {
        names.clear();
        for (Branch branch : branches) {
            names.add(branch.getBranchName());
        }
        adapter.notifyDataSetChanged();
    }

    public interface BranchSelectListener {
        void onBranchSelected(int position, String branchId, String branchName);
    }
}
