/*
 * Lists departments in ListRow rows whose check box is checked when the department's viewable
 * value equals Department.DEPARTMENT_VISIABLE. A tap on the box does not change that value itself.
 * It reports onNoneChecked or onFullChecked to the check listener, which must update the data, and
 * then redraws. A tap on the row line goes to the item listener. Items live in the ArrayAdapter's
 * own list and are filled through its add and clear methods.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.listener.adapter.DeptItemListener;

import java.util.ArrayList;

/**
 * The team viewer's departments with their "viewable" check: a click on the check toggles it, a click on the row
 * opens the department's children.
 */
public class ViewableDeptAdapter extends ArrayAdapter<DeptSelfPojo> {

    private final Context context;
    private DeptItemListener itemListener;
    private ViewableDeptCheckListener checkListener;

    public ViewableDeptAdapter(Context context) {
        // Resource id 0 is passed because rows are built through ListRow, not inflated. A new
        // ArrayList keeps the backing list modifiable for add and clear.
        super(context, 0, new ArrayList<DeptSelfPojo>());
        this.context = context;
    }

    public void setItemListener(DeptItemListener listener) {
        this.itemListener = listener;
    }

    public void setCheckListener(ViewableDeptCheckListener listener) {
        this.checkListener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final DeptSelfPojo dept = getItem(position);
        ListRow row = ListRow.of(context, convertView);
        row.header(null).action(null);
        // A null item shows an unchecked box.
        final boolean checked = dept != null && dept.getViewable() == Department.DEPARTMENT_VISIABLE;
        row.check(true, checked);
        if (dept != null) {
            row.text(dept.getDeptName(), null).avatar(dept.getDeptId(), dept.getAvatar(), dept.getDeptName());
        }
        row.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener == null) {
                    return;
                }
                // checked was captured at bind time, so the callback is the opposite of what the
                // row showed: a checked box reports onNoneChecked and an unchecked one reports
                // onFullChecked.
                if (checked) {
                    checkListener.onNoneChecked(position, dept);
                } else {
                    checkListener.onFullChecked(position, dept);
                }
                // The redraw shows whatever the listener changed. With no check listener the
                // method returns earlier, and nothing changes or redraws.
                notifyDataSetChanged();
            }
        });
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a null item, or one with no item listener, is ignored.
                if (itemListener != null && dept != null) {
                    itemListener.onDeptItemClick(position, dept);
                }
            }
        });
        return row.view();
    }

    public interface ViewableDeptCheckListener {
        void onFullChecked(int position, DeptSelfPojo data);

        void onNoneChecked(int position, DeptSelfPojo data);
    }
}
