/*
 * Holds phone contacts and renders each through ListRow: the name, then the email or the formatted
 * phone, and button text chosen from the contact's relation. The adapter does not sort. It draws a
 * letter header wherever an entry's first sort letter differs from the one before it, and
 * getPositionForSection scans for the first entry of a letter. setData and clear change the list
 * without redrawing, and taps go to an optional listener.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.model.PhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone book entries (sorted by pinyin, a letter header above each letter's first entry) with what a tap on the
 * row does, by the entry's relation: invite (no account / already invited), add (an account, not a friend), added.
 * Item ids are indexes into the list.
 */
public class BasePhoneContactAdapter extends BaseAdapter {

    protected final Context context;
    protected final ListView listView;
    protected final List<PhoneContact> contacts = new ArrayList<PhoneContact>();
    protected PhoneContactAdapterListener listener;

    public BasePhoneContactAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setListener(PhoneContactAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged.
     */
    public void setData(List<PhoneContact> list) {
        contacts.clear();
        if (list != null) {
            contacts.addAll(list);
        }
    }

    public void clear() {
        contacts.clear();
    }

    /** About how many rows fit on the screen (0 before the list is laid out). */
    public int getPageSize() {
        if (listView == null || listView.getHeight() <= 0) {
            return 0;
        }
        // The list height is divided by ListRow.dp(context, 56), and one is added for a partly
        // visible row. For example, a result of 112 with a height of 1000 gives 1000 / 112 + 1 =
        // 9.
        return listView.getHeight() / ListRow.dp(context, 56) + 1;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public PhoneContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static char letterOf(PhoneContact contact) {
        String s = contact.sortLetters;
        // Contacts with no sort letters group under '#'; the others group under the upper-cased
        // first character.
        return s == null || s.isEmpty() ? '#' : Character.toUpperCase(s.charAt(0));
    }

    public int getPositionForSection(int section) {
        for (int i = 0; i < contacts.size(); i++) {
            // section is a character code and both sides are upper-cased, so 98 ('b') finds the
            // first contact under 'B'. Returns -1 when no contact has that letter. The first match
            // is the start of the letter's block only if the list is sorted.
            if (letterOf(contacts.get(i)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    /** The text of the row's button for this relation type. */
    protected String actionText(PhoneContact.Relation relation) {
        // A missing relation is handled like an unregistered contact. That case, and any unknown
        // type, gets the default invite text.
        int type = relation == null ? PhoneContact.UN_REGISTED : relation.getType();
        switch (type) {
            case PhoneContact.REGISTED_NOT_FRIEND:
                return context.getString(R.string.add);
            case PhoneContact.REGISTED_AND_FRIEND:
                return context.getString(R.string.added);
            case PhoneContact.RE_INVITE:
                return context.getString(R.string.invite_again);
            default:
                return context.getString(R.string.invite);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhoneContact contact = contacts.get(position);
        ListRow row = ListRow.of(context, convertView);
        char letter = letterOf(contact);
        // A header goes on the first row and wherever the letter changes; for example, letters A,
        // A, B give headers on rows 0 and 2.
        boolean first = position == 0 || letterOf(contacts.get(position - 1)) != letter;
        row.header(first ? String.valueOf(letter) : null).check(false, false).noAvatar();
        row.text(contact.getUsername(), contact.isEmail() ? contact.getEmail() : contact.getPhoneFormat());
        row.action(actionText(contact.getRelation()));
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClick(contact);
                }
            }
        });
        return row.view();
    }

    public interface PhoneContactAdapterListener {
        void onContactClick(PhoneContact contact);
    }
}
