/*
 * Lists teams from its own list, which addData fills and clearData empties. Neither method
 * refreshes the view, so the caller must call notifyDataSetChanged afterward. Each row shows the
 * department and company names with the department avatar and is faded unless its manageable flag
 * is 1. A tap on a manageable row copies the row's fields into a DeptSelfPojo and launches
 * ContactsTeamMemberListActivity with it.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.activity.team.ContactsTeamMemberListActivity;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.model.ManagerableTeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The teams the user may manage; a click on a manageable team opens its organisation chart.
 */
public class ManagerableTeamListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ManagerableTeamMember> teams = new ArrayList<>();

    public ManagerableTeamListAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<ManagerableTeamMember> list) {
        // A null list is ignored. Entries are appended, so calling addData twice without clearData
        // shows every team twice.
        if (list != null) {
            teams.addAll(list);
        }
    }

    public void clearData() {
        teams.clear();
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public ManagerableTeamMember getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ManagerableTeamMember team = teams.get(position);
        ListRow row = ListRow.of(context, convertView);
        // Passing null to action clears any button a recycled row still carried.
        row.header(null).check(false, false).action(null);
        row.text(team.getDept_name(), team.getCompany_name()).avatar(team.getDept_id(), team.getDept_avatar(), team.getDept_name());
        // A manageable value of exactly 1 draws the row fully opaque; any other value draws it at
        // half opacity.
        row.line.setAlpha(team.getManageable() == 1 ? 1f : 0.5f);
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Faded rows still receive the click, but it does nothing.
                if (team.getManageable() != 1) {
                    return;
                }
                DeptSelfPojo dept = new DeptSelfPojo();
                dept.setDeptId(team.getDept_id());
                dept.setDeptName(team.getDept_name());
                dept.setParentId(team.getParent_id());
                dept.setAvatar(team.getDept_avatar());
                ContactsTeamMemberListActivity.launch(context, dept);
            }
        });
        return row.view();
    }
}
