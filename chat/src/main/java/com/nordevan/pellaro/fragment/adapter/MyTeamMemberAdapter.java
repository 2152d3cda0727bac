/*
 * Shows a list of departments and members in the order the caller adds them through addAll.
 * Department rows show the staff count, and a click calls both department callbacks of
 * DeptItemListener. Member rows show a role line, and a click calls OnMemberClickListener and then
 * both user callbacks. The role comes from TeamMemberListAdapter.roleText, falling back to this
 * adapter's list of team admin ids.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.listener.adapter.DeptItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The team member list page of a department: sub-departments, then members; team admins are marked.
 */
public class MyTeamMemberAdapter extends BaseAdapter {

    private final Context context;
    private final DeptSelfPojo deptData;
    private final List<String> teamAdminIds;
    /**
     * Each entry must be a DeptSelfPojo or a UserInDeptPojo; getView casts anything that is not a
     * department to UserInDeptPojo.
     */
    private final List<Object> data = new ArrayList<>();
    private DeptItemListener itemListener;
    private OnMemberClickListener onMemberClickListener;

    public MyTeamMemberAdapter(Context context, DeptSelfPojo deptData, List<String> teamAdminIds) {
        this.context = context;
        this.deptData = deptData;
        this.teamAdminIds = teamAdminIds;
    }

    public void setItemListener(DeptItemListener listener) {
        this.itemListener = listener;
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.onMemberClickListener = listener;
    }

    /**
     * Appends with no duplicate check and ignores null; the caller must call notifyDataSetChanged
     * for the list to redraw.
     */
    public void addAll(List<?> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    public void clear() {
        data.clear();
    }

    /**
     * Returns the live list, so changes made through it alter what the adapter shows.
     */
    public List<Object> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        // Clears the header, the check box and the right-hand texts left from whatever a recycled
        // row showed before.
        row.header(null).check(false, false).action(null);
        Object item = data.get(position);
        if (item instanceof DeptSelfPojo) {
            final DeptSelfPojo dept = (DeptSelfPojo) item;
            // A department with 12 staff shows "(12)" as its subtitle.
            row.text(dept.getDeptName(), "(" + dept.getStaffCount() + ")").avatar(dept.getDeptId(), dept.getAvatar(), dept.getDeptName());
            // A new listener on each bind replaces the recycled row's old one and captures this
            // position and item. Listener fields are read at click time, so setting them after
            // binding still takes effect.
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // One click fires both department callbacks, onDeptItemClick first.
                        itemListener.onDeptItemClick(position, dept);
                        itemListener.onDeptClick(position, dept);
                    }
                }
            });
        } else {
            final UserInDeptPojo user = (UserInDeptPojo) item;
            String role = TeamMemberListAdapter.roleText(context, user);
            // The department role takes precedence, and the admin id list fills in only when
            // roleText gave nothing, matched by user code. A plain member whose code is in
            // teamAdminIds shows the admin label, while an owner keeps the owner label.
            if (role == null && teamAdminIds != null && teamAdminIds.contains(user.getCode())) {
                role = context.getString(R.string.group_admin_name);
            }
            row.text(user.getShowName(), role).avatar(user.getCode(), user.getAvatar(), user.getShowName());
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMemberClickListener != null) {
                        // The member listener runs first, then the two DeptItemListener callbacks
                        // in order.
                        onMemberClickListener.onMemberClick(position, user);
                    }
                    if (itemListener != null) {
                        itemListener.onUserItemClick(position, user);
                        itemListener.onUserClick(position, user);
                    }
                }
            });
        }
        return row.view();
    }

    public interface OnMemberClickListener {
        void onMemberClick(int position, UserInDeptPojo user);
    }
}
