/*
 * Shows departments and members in one list filled through addData. Department rows hide the check
 * box, and a click calls onDeptClick and then onDeptItemClick. Member rows show a check box bound
 * to user.isSelect. A tap changes the selection only when GroupSelectState reports the code as
 * optional, but both listeners hear every member tap, including taps that changed nothing.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.listener.adapter.DeptItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The member picker's page of a department: sub-departments (opened on click) and members with their check
 * (UserInDeptPojo.isSelect).
 */
public class TeamMemberAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Each entry must be a DeptSelfPojo or a UserInDeptPojo; getView casts anything that is not a
     * department to UserInDeptPojo.
     */
    private final List<Object> dataList = new ArrayList<>();
    private DeptItemListener deptItemListener;
    private TeamMemberClickListener memberClickListener;

    public TeamMemberAdapter(Context context) {
        this.context = context;
    }

    public void setDeptItemListener(DeptItemListener listener) {
        this.deptItemListener = listener;
    }

    public void setMemberClickListener(TeamMemberClickListener listener) {
        this.memberClickListener = listener;
    }

    /**
     * Appends and ignores null; the caller redraws the list with notifyDataSetChanged.
     */
    public void addData(List<?> list) {
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public void clear() {
        dataList.clear();
    }

    /**
     * Returns the live list, so changes made through it alter what the adapter shows.
     */
    public List<Object> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        // The check box is not reset here because each branch below sets it.
        row.header(null).action(null);
        Object item = dataList.get(position);
        if (item instanceof DeptSelfPojo) {
            final DeptSelfPojo dept = (DeptSelfPojo) item;
            // Hiding the check box clears one left from a recycled member row; a department with 8
            // staff shows "(8)".
            row.check(false, false).text(dept.getDeptName(), "(" + dept.getStaffCount() + ")")
                    .avatar(dept.getDeptId(), dept.getAvatar(), dept.getDeptName());
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deptItemListener != null) {
                        // onDeptClick fires before onDeptItemClick, the reverse of the order
                        // MyTeamMemberAdapter uses.
                        deptItemListener.onDeptClick(position, dept);
                        deptItemListener.onDeptItemClick(position, dept);
                    }
                }
            });
        } else {
            final UserInDeptPojo user = (UserInDeptPojo) item;
            // The box is always shown for members, and its state comes from user.isSelect, which
            // the click handler keeps matched to GroupSelectState.
            row.check(true, user.isSelect).text(user.getShowName(), TeamMemberListAdapter.roleText(context, user))
                    .avatar(user.getCode(), user.getAvatar(), user.getShowName());
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the tapped member is picked, or unpicked when already picked (one the picker fixed stays as it
                    // is), then the listeners hear of it
                    if (GroupSelectState.isOptional(user.getCode())) {
                        if (GroupSelectState.isSelected(user.getCode())) {
                            GroupSelectState.deselect(user.getCode());
                            user.isSelect = false;
                        } else {
                            // The User handed to GroupSelectState carries only the code and the
                            // username.
                            User picked = new User();
                            picked.setCode(user.getCode());
                            picked.setUsername(user.getUsername());
                            GroupSelectState.select(picked);
                            user.isSelect = true;
                        }
                        // The list redraws only when the selection changed; a tap on a
                        // non-optional member goes straight to the listeners.
                        notifyDataSetChanged();
                    }
                    if (memberClickListener != null) {
                        memberClickListener.onMemberClick(position, user);
                    }
                    if (deptItemListener != null) {
                        // onUserClick fires before onUserItemClick.
                        deptItemListener.onUserClick(position, user);
                        deptItemListener.onUserItemClick(position, user);
                    }
                }
            });
        }
        return row.view();
    }

    public interface TeamMemberClickListener {
        void onMemberClick(int position, UserInDeptPojo user);
    }
}
