/*
 * Lists contacts as rows built by ListRow and turns a tap on a row into a receiver pick through
 * TranspontSelect.tap, which edits the shared ContactSelectManager selection and posts a refresh
 * event. Each bind reads the contact's check state from that manager by its code, so after a tap
 * the adapter rebinds all rows to show the new state.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.retorfit.entity.LocalContact;

import java.util.List;

/**
 * The own contacts on the forward screen: a tap picks the contact as a receiver (check boxes in multiple choice).
 */
public class TranspontContactAdapter extends BaseAdapter {

    private final Context context;
    private final List<LocalContact> contacts;
    private final String groupType;
    /**
     * Shows the check boxes and also sets the tap mode: true toggles the contact, false clears
     * every pick and keeps only this one.
     */
    private boolean selectVisible;

    public TranspontContactAdapter(Context context, List<LocalContact> contacts, String groupType, Object extra) {
        this.context = context;
        this.contacts = contacts;
        this.groupType = groupType;
    }

    public void setSelectVisible(boolean visible) {
        this.selectVisible = visible;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public LocalContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LocalContact contact = contacts.get(position);
        ListRow row = ListRow.of(context, convertView);
        row.header(null).action(null);
        row.text(contact.getUsername(), null).avatar(contact.getCode(), contact.getAvatar(), contact.getUsername());
        row.check(selectVisible, ContactSelectManager.getInstance().isSelected(contact.getCode()));
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranspontSelect.tap(contact, selectVisible);
                // Rebinds every row so both the newly picked contact and any cleared one redraw
                // their check box.
                notifyDataSetChanged();
            }
        });
        return row.view();
    }
}
