/*
 * Binds company members into ListRows, putting a letter header on the first row of each run of
 * equal index letters. After setGridVisible(true), each row also shows a check box whose state
 * comes from ContactSelectManager, keyed by member code. getPositionForSection maps a letter to
 * the first position carrying that letter, using the same letterOf rule as the headers.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;

import java.util.List;

/**
 * The members of a company on the forward screen's directory, sorted by pinyin with letter headers; item ids are
 * indexes into the list. With the grid of picked receivers shown, each row shows whether it is picked.
 */
public class MemberListAdapter extends BaseAdapter {

    private final Context context;
    private final List<CompanyMember> members;
    private final String groupType;
    /**
     * Read only while binding, so the list must be redrawn after a change before check boxes
     * appear or disappear.
     */
    private boolean gridVisible;

    public MemberListAdapter(Context context, List<CompanyMember> members, String groupType, Object extra) {
        this.context = context;
        this.members = members;
        this.groupType = groupType;
    }

    public void setGridVisible(boolean visible) {
        this.gridVisible = visible;
    }

    @Override
    public int getCount() {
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

    static char letterOf(CompanyMember member) {
        return ListRow.letterOfName(member.getUsername());
    }

    public int getPositionForSection(int section) {
        // Scans linearly, working out each member's letter until one matches. The section is taken
        // as a char and uppercased, so 'b' (98) finds the first 'B' member, and a letter no member
        // has returns -1.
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
        // A header appears on the first row and wherever the letter differs from the row above.
        // For example, letters A, A, B give headers at positions 0 and 2 only, which holds only if
        // equal letters are adjacent.
        boolean first = position == 0 || letterOf(members.get(position - 1)) != letter;
        // action(null) hides both right-hand texts and removes any listeners a recycled row still
        // carried.
        row.header(first ? String.valueOf(letter) : null).action(null);
        row.text(member.getUsername(), null).avatar(member.getCode(), member.getAvatar(), member.getUsername());
        row.check(gridVisible, ContactSelectManager.getInstance().isSelected(member.getCode()));
        return row.view();
    }
}
