/*
 * Shows each CallProblemModel as one CheckBox row whose state mirrors the model's checked flag.
 * When the user ticks or unticks a box, the model is updated first and the listener then gets the
 * model and its position, so the models always hold the current choices. setData replaces the list
 * without notifying it.
 */
package com.nordevan.pellaro.activity.adapter.call;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nordevan.pellaro.model.call.CallProblemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The call problems a user can tick on the call feedback page, one check box a row.
 */
public class ProblemAdapter extends BaseAdapter {

    public interface OnCheckChangedListener {
        void onCheckChanged(CallProblemModel problem, int pos);
    }

    private final Context context;
    private final List<CallProblemModel> data = new ArrayList<>();
    private OnCheckChangedListener onCheckChangedListener;

    public ProblemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CallProblemModel> problems) {
        data.clear();
        if (problems != null) {
            data.addAll(problems);
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.onCheckChangedListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CallProblemModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox checkBox;
        // Only a CheckBox convertView is reused; any other view gets a new padded, full-width box.
        if (convertView instanceof CheckBox) {
            checkBox = (CheckBox) convertView;
        } else {
            checkBox = new CheckBox(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            checkBox.setPadding(padding, padding, padding, padding);
            checkBox.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final CallProblemModel problem = getItem(position);
        // The listener is detached while the row is rebound, so recycling reports no change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(problem.getProblemDescribe());
        checkBox.setChecked(problem.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Nothing is reported when the box state already equals the model's flag.
                if (problem.isChecked() == isChecked) {
                    return;
                }
                // The model is updated before the listener runs, so the listener reads the new
                // state.
                problem.setChecked(isChecked);
                if (onCheckChangedListener != null) {
                    onCheckChangedListener.onCheckChanged(problem, position);
                }
            }
        });
        return checkBox;
    }
}
