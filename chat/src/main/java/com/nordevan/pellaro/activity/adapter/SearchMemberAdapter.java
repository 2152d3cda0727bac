package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.retorfit.entity.FriendMember;

import java.util.List;

/**
 * People found on the server; item ids are indexes into the list.
 */
public class SearchMemberAdapter extends BaseAdapter {

    private final Context context;
    private final List<FriendMember> members;

    public SearchMemberAdapter(Context context, List<FriendMember> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public FriendMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendMember member = members.get(position);
        ListRow row = ListRow.of(context, convertView);
        row.header(null).check(false, false).action(null);
        row.text(member.getUsername(), member.getEmail()).avatar(member.getCode(), member.getAvatar(), member.getUsername());
        return row.view();
    }
}
