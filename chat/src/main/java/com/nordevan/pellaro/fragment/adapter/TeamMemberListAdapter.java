/*
 * Binds a mixed list of invite markers, departments and members into ListRows, and each kind
 * reports clicks through its own TeamItemClickListener method. Entries appear in the order the
 * caller adds them through addDataList. The static roleText is shared with MyTeamMemberAdapter and
 * TeamMemberAdapter, so changing it changes the role line on those pages too.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.listener.team.TeamItemClickListener;
import com.nordevan.pellaro.model.team.TeamInviteMemberData;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation chart page of the contacts tab: the sub-departments (with their head count) and the members of the
 * department, with an "invite member" row where the page puts one (TeamInviteMemberData).
 */
public class TeamMemberListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Each entry must be a TeamInviteMemberData, a DeptSelfPojo or a UserInDeptPojo; getView casts
     * anything else to UserInDeptPojo.
     */
    private final List<Object> dataList = new ArrayList<>();
    private TeamItemClickListener teamItemClickListener;

    public TeamMemberListAdapter(Context context) {
        this.context = context;
    }

    public void setTeamItemClickListener(TeamItemClickListener listener) {
        this.teamItemClickListener = listener;
    }

    /**
     * Appends and ignores null; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void addDataList(List<?> list) {
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public void clearData() {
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
        // No row on this page shows a check box, so it is hidden on each bind.
        row.header(null).check(false, false).action(null);
        final Object item = getItem(position);
        if (item instanceof TeamInviteMemberData) {
            // The invite row hides the avatar, so its text starts at the line's padding.
            // Department and member rows call avatar(), which shows the view again when they reuse
            // this row.
            row.noAvatar().text(context.getString(R.string.invite_member), null);
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamItemClickListener != null) {
                        teamItemClickListener.onInviteMemberClick();
                    }
                }
            });
        } else if (item instanceof DeptSelfPojo) {
            final DeptSelfPojo dept = (DeptSelfPojo) item;
            // A department with 5 staff shows "(5)" as its subtitle.
            row.text(dept.getDeptName(), "(" + dept.getStaffCount() + ")").avatar(dept.getDeptId(), dept.getAvatar(), dept.getDeptName());
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamItemClickListener != null) {
                        // Only onDeptClick fires here; this page has no second department
                        // callback.
                        teamItemClickListener.onDeptClick(position, dept);
                    }
                }
            });
        } else {
            final UserInDeptPojo user = (UserInDeptPojo) item;
            // The subtitle is hidden when roleText returns null, so plain members show the name
            // alone.
            row.text(user.getShowName(), roleText(context, user)).avatar(user.getCode(), user.getAvatar(), user.getShowName());
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamItemClickListener != null) {
                        teamItemClickListener.onUserClick(position, user);
                    }
                }
            });
        }
        return row.view();
    }

    /** "Owner" / "Administrator" under a member's name, by the member's role in the department. */
    public static String roleText(Context context, UserInDeptPojo user) {
        // The owner check comes first, ROLE_ADMIN and ROLE_TEAM_ADMIN share one label, and any
        // other role returns null, which ListRow.text treats as no subtitle.
        if (user.getRole() == UserDeptRelate.ROLE_OWNER) {
            return context.getString(R.string.depart_setting_owner);
        }
        if (user.getRole() == UserDeptRelate.ROLE_ADMIN || user.getRole() == UserDeptRelate.ROLE_TEAM_ADMIN) {
            return context.getString(R.string.group_admin_name);
        }
        return null;
    }
}
