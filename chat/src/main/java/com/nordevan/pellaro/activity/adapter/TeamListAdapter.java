/*
 * Shows the given teams in ListRow rows, each with the team name, its staff count in brackets and
 * an avatar. A tap opens ContactsTeamMemberListActivity for that team. addData appends teams and
 * clear removes them, and neither method notifies the list.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.activity.team.ContactsTeamMemberListActivity;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.fragment.adapter.ListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's teams; a click opens the team's organisation chart.
 */
public class TeamListAdapter extends BaseAdapter {

    private final Context context;
    private final List<DeptSelfPojo> teams = new ArrayList<>();

    public TeamListAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<DeptSelfPojo> list) {
        if (list != null) {
            teams.addAll(list);
        }
    }

    public void clear() {
        teams.clear();
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public DeptSelfPojo getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeptSelfPojo team = teams.get(position);
        ListRow row = ListRow.of(context, convertView);
        // Each bind passes null or false for the header, check and action parts, so a reused row
        // sets them again instead of keeping its last item's values.
        row.header(null).check(false, false).action(null);
        // For example, a team named Sales with 12 staff shows "Sales" next to "(12)".
        row.text(team.getDeptName(), "(" + team.getStaffCount() + ")").avatar(team.getDeptId(), team.getAvatar(), team.getDeptName());
        // The click handler sits on row.line, so only that part of the row opens the team.
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsTeamMemberListActivity.launch(context, team);
            }
        });
        return row.view();
    }
}
