package com.nordevan.pellaro.activity.adapter.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.fragment.adapter.ListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups found by the public group search; a tap opens the group's chat.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.Holder> {

    private final Context context;
    private final List<Group> groups = new ArrayList<Group>();

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Group> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListRow row = ListRow.of(context, null);
        row.root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Group group = groups.get(position);
        holder.row.header(null).check(false, false).action(null);
        holder.row.text(group.getGroupName(), null).avatar(group.getGroupId(), group.getAvatar(), group.getGroupName());
        holder.row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatActivity.start(context, group.getGroupType(), group.getGroupId(), group.getGroupName(),
                        group.getConference());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ListRow row;

        Holder(ListRow row) {
            super(row.root);
            this.row = row;
        }
    }
}
