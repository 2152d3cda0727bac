/*
 * Shows a list under the search bar built from a mixed Object list: EmailSearchRecord rows get
 * their text and a delete mark, SearchEntityContact rows show name and address, and anything else
 * shows its String.valueOf. setData replaces the list and refreshes the adapter. Row taps and
 * delete taps both go to one OnHelpItemClickListener, with the item and its position.
 */
package com.nordevan.pellaro.view.email;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.model.email.EmailSearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Under the mail search bar: the recent searches (each can be deleted) or matching contacts.
 */
public class EmailSearchHelpPopWin extends PopupWindow {

    /**
     * The object passed is the element from the list given to setData, so callers check its type
     * before casting.
     */
    public interface OnHelpItemClickListener {
        void onItemClick(Object object, int position);

        /**
         * Fired only for EmailSearchRecord rows, the only ones that get a delete mark.
         */
        void onItemDeleteClick(Object object, int position);
    }

    private final Context context;
    /**
     * The list the adapter reads; setData fills it from the caller's list.
     */
    private final List<Object> data = new ArrayList<>();
    private OnHelpItemClickListener listener;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call builds a new row and ignores convertView, so no view state carries over
            // between positions.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(context);
            text.setPadding(pad, pad, pad, pad);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            final Object item = data.get(position);
            if (item instanceof EmailSearchRecord) {
                text.setText(((EmailSearchRecord) item).getSearchRecord());
                TextView delete = new TextView(context);
                delete.setPadding(pad, pad, pad, pad);
                delete.setText("\u00d7");
                // This view's own click listener takes the tap, so deleting does not also trigger
                // the row's onItemClick.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemDeleteClick(item, position);
                        }
                    }
                });
                row.addView(delete);
            } else if (item instanceof SearchEntityContact) {
                SearchEntityContact contact = (SearchEntityContact) item;
                // A contact without a username shows its email alone; with one, the row reads the
                // name, two spaces, then the email in angle brackets.
                text.setText(TextUtils.isEmpty(contact.getUsername()) ? contact.getEmail()
                        : contact.getUsername() + "  <" + contact.getEmail() + ">");
            } else {
                text.setText(String.valueOf(item));
            }
            // Every row type, records included, reports a tap on the rest of the row through
            // onItemClick.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
            return row;
        }
    };

    public EmailSearchHelpPopWin(Context context) {
        super(context);
        this.context = context;
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOnHelpItemClickListener(OnHelpItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter; null
     * leaves the list empty.
     */
    public void setData(List<Object> objects) {
        data.clear();
        if (objects != null) {
            data.addAll(objects);
        }
        adapter.notifyDataSetChanged();
    }
}
