/*
 * Keeps a full user list and a filtered copy of it as suggestions for an address field. A tapped
 * user is reported together with the field type and the typed text given to the last filter.
 * setUsers reapplies the last filter, so the two lists stay in step whichever call comes first.
 */
package com.nordevan.pellaro.fragment.adapter.email;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contacts whose name or address contains the text typed in an address field.
 */
public class EmailAddressFilterAdapter extends BaseAdapter {

    public interface OnAddressItemClickListener {
        void onItemClick(int emailAddressType, String parseString, User user, int position);
    }

    private final Context context;
    private final List<User> users = new ArrayList<>();
    private final List<User> shown = new ArrayList<>();
    private int emailAddressType;
    /**
     * Kept as typed, without trimming, and handed back to the listener; only the match uses the
     * trimmed form.
     */
    private String parseString = "";
    private OnAddressItemClickListener listener;

    public EmailAddressFilterAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnAddressItemClickListener listener) {
        this.listener = listener;
    }

    public void setUsers(List<User> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        updateFilter(emailAddressType, parseString);
    }

    public void updateFilter(int emailAddressType, String parseString) {
        this.emailAddressType = emailAddressType;
        this.parseString = parseString == null ? "" : parseString;
        // Matching is a case-insensitive substring test on name or address: the text " Ann"
        // matches a user named Joanna, and blank text shows every user.
        String needle = this.parseString.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (User user : users) {
            // A missing name or address counts as empty text, which only blank input matches.
            String name = user.getUsername() == null ? "" : user.getUsername().toLowerCase(Locale.ROOT);
            String email = user.getEmail() == null ? "" : user.getEmail().toLowerCase(Locale.ROOT);
            if (needle.isEmpty() || name.contains(needle) || email.contains(needle)) {
                shown.add(user);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public User getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the old row when it is a TextView, so padding, text and listener are all set
        // again here.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        final User user = shown.get(position);
        String name = user.getUsername();
        // Shows the address alone when the name is empty, otherwise the name followed by the
        // address in angle brackets.
        view.setText(TextUtils.isEmpty(name) ? user.getEmail() : name + "  <" + user.getEmail() + ">");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position and user are fixed at bind time; type and text are read from the
                    // fields at click time.
                    listener.onItemClick(emailAddressType, parseString, user, position);
                }
            }
        });
        return view;
    }
}
