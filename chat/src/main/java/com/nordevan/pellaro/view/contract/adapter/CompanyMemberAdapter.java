/*
 * Lists company members for a ListView through ListRow, with a letter header above the first
 * member of each letter run. getPositionForSection finds the first row of a letter for a side
 * index. Each row compares its letter with the row above, so headers group correctly only when the
 * list is already ordered by that letter.
 */
package com.nordevan.pellaro.view.contract.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;

import java.util.List;

/**
 * The members of a company on the older directory screen, with letter headers; item ids are indexes into the list.
 */
public class CompanyMemberAdapter extends BaseAdapter {

    private final Context context;
    private final List<CompanyMember> members;

    public CompanyMemberAdapter(Context context, List<CompanyMember> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return members == null ? 0 : members.size();
    }

    @Override
    public CompanyMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static char letterOf(CompanyMember member) {
        return ListRow.letterOfName(member.getUsername());
    }

    /**
     * The section is a character code, upper-cased before the comparison, so 'b' and 'B' both find
     * the first member whose letter is B. Returns -1 when no member has that letter.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (letterOf(members.get(i)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyMember member = members.get(position);
        ListRow row = ListRow.of(context, convertView);
        char letter = letterOf(member);
        // A header is shown on the first row and wherever the letter differs from the row above;
        // with names sorted A, A, B, rows 0 and 2 get headers.
        boolean first = position == 0 || letterOf(members.get(position - 1)) != letter;
        // Recycled rows get every part set again (header, unchecked state, no action), so nothing
        // from an earlier row is kept.
        row.header(first ? String.valueOf(letter) : null).check(false, false).action(null);
        row.text(member.getUsername(), member.getEmail()).avatar(member.getCode(), member.getAvatar(), member.getUsername());
        return row.view();
    }
}
