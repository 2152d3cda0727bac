/*
 * Shows a list of departments, each row with the department's name and avatar, and reports a tap
 * on a row to an optional listener. The adapter keeps its own copy of the list, which setData (and
 * setCompanyList, which only calls it) replaces before refreshing the view.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation entries (teams / departments the user belongs to) of the contacts tab and the picker.
 */
public class CompanyAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A copy; later changes to the caller's list do not show until setData is called.
     */
    private final List<DeptSelfPojo> depts = new ArrayList<DeptSelfPojo>();
    private OnDeptClickListener onDeptClickListener;

    public CompanyAdapter(Context context, List<DeptSelfPojo> depts) {
        this.context = context;
        if (depts != null) {
            this.depts.addAll(depts);
        }
    }

    public void setData(List<DeptSelfPojo> list) {
        depts.clear();
        if (list != null) {
            depts.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCompanyList(List<DeptSelfPojo> list) {
        setData(list);
    }

    public DeptSelfPojo getDept(int position) {
        // Returns null for an index outside the list, where getItem would throw.
        return position >= 0 && position < depts.size() ? depts.get(position) : null;
    }

    public void setOnDeptClickListener(OnDeptClickListener listener) {
        this.onDeptClickListener = listener;
    }

    @Override
    public int getCount() {
        return depts.size();
    }

    @Override
    public DeptSelfPojo getItem(int position) {
        return depts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeptSelfPojo dept = depts.get(position);
        ListRow row = ListRow.of(context, convertView);
        // Header, check box and action are set on every bind, because convertView may be a row
        // last bound to another entry.
        row.header(null).check(false, false).action(null);
        row.text(dept.getDeptName(), null).avatar(dept.getDeptId(), dept.getAvatar(), dept.getDeptName());
        // The listener is read at bind time, so one set later applies only to rows bound after it.
        if (onDeptClickListener != null) {
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeptClickListener.onDeptClick(position, dept);
                }
            });
        }
        return row.view();
    }

    public interface OnDeptClickListener {
        void onDeptClick(int pos, DeptSelfPojo dept);
    }
}
