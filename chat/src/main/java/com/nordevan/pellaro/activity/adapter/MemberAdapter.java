/*
 * Lists team members from an internal list, which addData fills and clearData empties; neither
 * call refreshes the view. Each row shows the display name, the role text from
 * TeamMemberListAdapter.roleText and an avatar. When showRemove is set, every member whose role is
 * not owner gets a remove button. Taps on that button and on the whole row go to a
 * MemberActionListener with the row position and the member.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.fragment.adapter.TeamMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The admins of a team: a row per admin; when the viewer may manage them (showAdd) each admin but the owner has a
 * "remove" button.
 */
public class MemberAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Fixed at construction; when false, no row ever gets a remove button.
     */
    private final boolean showRemove;
    private final List<UserInDeptPojo> members = new ArrayList<>();
    private MemberActionListener memberActionListener;

    public MemberAdapter(Context context, boolean showRemove) {
        this.context = context;
        this.showRemove = showRemove;
    }

    public void setMemberActionListener(MemberActionListener listener) {
        this.memberActionListener = listener;
    }

    public void addData(List<UserInDeptPojo> list) {
        // A null list is ignored. Items are appended, so calling addData without clearData first
        // duplicates rows.
        if (list != null) {
            members.addAll(list);
        }
    }

    public void clearData() {
        members.clear();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public UserInDeptPojo getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserInDeptPojo user = members.get(position);
        ListRow row = ListRow.of(context, convertView);
        row.header(null).check(false, false);
        row.text(user.getShowName(), TeamMemberListAdapter.roleText(context, user)).avatar(user.getCode(), user.getAvatar(), user.getShowName());
        // The owner is never removable, even when showRemove is true.
        boolean removable = showRemove && user.getRole() != UserDeptRelate.ROLE_OWNER;
        // Passing null hides the button on rows that cannot be removed, including recycled rows
        // that showed one before.
        row.action(removable ? context.getString(R.string.remove) : null);
        if (removable) {
            row.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberActionListener != null) {
                        // The position is captured at bind time, so it matches the list only until
                        // the data changes and the row is bound again.
                        memberActionListener.onRemoveClick(position, user);
                    }
                }
            });
        }
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberActionListener != null) {
                    // Row taps are reported for every member, owner included, whatever showRemove
                    // is.
                    memberActionListener.onItemClick(position, user);
                }
            }
        });
        return row.view();
    }

    public interface MemberActionListener {
        void onItemClick(int position, UserInDeptPojo user);

        void onRemoveClick(int position, UserInDeptPojo user);
    }
}
