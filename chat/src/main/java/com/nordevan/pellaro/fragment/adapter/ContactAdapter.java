package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * The friend list of the contacts tab and of the picker, sorted by pinyin with a letter header above each letter's
 * first friend. Item ids are indexes into the list. With a {@link ContactItemListener} (the picker) each row has a
 * check box and a tap selects / deselects the friend; with an {@link OnUserClickListener} (the contacts tab) a long
 * press on a friend reports it.
 */
public class ContactAdapter extends BaseAdapter {

    /** Index the picker's contact list gives its EBRefreshSelectList events. */
    public static final int SELECT_INDEX = 5;

    private final Context context;
    private final List<User> users;
    private OnUserClickListener onUserClickListener;
    private ContactItemListener contactItemListener;

    public ContactAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public void setContactItemListener(ContactItemListener listener) {
        this.contactItemListener = listener;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static char letterOf(User user) {
        String letters = user.getSortLetters();
        return letters == null || letters.isEmpty() ? '#' : Character.toUpperCase(letters.charAt(0));
    }

    /** The first position of the friends under this letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (letterOf(users.get(i)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final User user = users.get(position);
        ListRow row = ListRow.of(context, convertView);
        char letter = letterOf(user);
        boolean first = position == 0 || letterOf(users.get(position - 1)) != letter;
        row.header(first ? String.valueOf(letter) : null);
        row.text(user.getShowName(), null).avatar(user.getCode(), user.getAvatar(), user.getShowName()).action(null);
        if (contactItemListener != null) {
            boolean fixed = GroupSelectState.isFixed(user.getCode());
            row.check(GroupSelectState.isMultiSelect(), user.isSelect || fixed);
            row.line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GroupSelectState.isFixed(user.getCode())) {
                        return;
                    }
                    boolean selected = !GroupSelectState.isSelected(user.getCode());
                    if (selected) {
                        if (!GroupSelectState.isMultiSelect()) {
                            GroupSelectState.clearSelection();
                        }
                        GroupSelectState.select(user);
                    } else {
                        GroupSelectState.deselect(user.getCode());
                    }
                    user.isSelect = selected;
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new EBRefreshSelectList(SELECT_INDEX, user.getCode(), selected));
                    contactItemListener.onItemClick(position, user, user.getUsername(), user.getPinyin());
                }
            });
        } else {
            row.check(false, false);
            row.line.setOnClickListener(null);
            row.line.setClickable(false);
            if (onUserClickListener != null && parent instanceof AbsListView) {
                ((AbsListView) parent).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> list, View view, int pos, long id) {
                        if (id < 0 || id >= getCount() || onUserClickListener == null) {
                            return false;
                        }
                        onUserClickListener.onUserClick((int) id, users.get((int) id));
                        return true;
                    }
                });
            }
        }
        return row.view();
    }

    /** A friend long-pressed on the contacts tab. */
    public interface OnUserClickListener {
        void onUserClick(int position, User user);
    }

    /** A friend tapped in the picker (after the selection changed). */
    public interface ContactItemListener {
        void onItemClick(int position, User data, String realName, String pinyin);
    }
}
