/*
 * Shows one mixed list of departments and department members, filled by the caller through
 * ArrayAdapter's own methods. getView chooses the row by the item's type: a department shows its
 * staff count, a member shows a role text from TeamMemberListAdapter.roleText. Taps go to
 * DeptItemListener as onDeptClick or onMemberClick with the row position.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.listener.dept.DeptItemListener;

import java.util.ArrayList;

/**
 * The move-member page: the departments of the team (the target of the move) and their members.
 */
public class DeptMemberAdapter extends ArrayAdapter<Object> {

    private final Context context;
    private final DeptSelfPojo deptData;
    private DeptItemListener deptItemListener;

    public DeptMemberAdapter(Context context, DeptSelfPojo deptData) {
        // Resource 0 because getView builds every row itself; the list starts empty and is filled
        // with add or addAll.
        super(context, 0, new ArrayList<Object>());
        this.context = context;
        this.deptData = deptData;
    }

    public void setDeptItemListener(DeptItemListener listener) {
        this.deptItemListener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        row.header(null).check(false, false).action(null);
        Object item = getItem(position);
        // Items of any other type get only the reset row and no click handler.
        if (item instanceof DeptSelfPojo) {
            final DeptSelfPojo dept = (DeptSelfPojo) item;
            // The staff count follows the name in parentheses, for example 12 staff gives "(12)".
            row.text(dept.getDeptName(), "(" + dept.getStaffCount() + ")").avatar(dept.getDeptId(), dept.getAvatar(), dept.getDeptName());
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // the tap.
                    if (deptItemListener != null) {
                        deptItemListener.onDeptClick(position, dept);
                    }
                }
            });
        } else if (item instanceof UserInDeptPojo) {
            final UserInDeptPojo user = (UserInDeptPojo) item;
            row.text(user.getShowName(), TeamMemberListAdapter.roleText(context, user)).avatar(user.getCode(), user.getAvatar(), user.getShowName());
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deptItemListener != null) {
                        deptItemListener.onMemberClick(position, user);
                    }
                }
            });
        }
        return row.view();
    }
}
