package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/**
 * One page (five entries) of the paged member grid: each entry shows the member's name.
 */
public class GridAdapter extends BaseAdapter {

    public static final int PAGE_SIZE = 5;

    private final Context context;
    private final List<Object> items;
    private final int page;

    public GridAdapter(Context context, List<Object> items, int page) {
        this.context = context;
        this.items = items;
        this.page = page;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        int from = page * PAGE_SIZE;
        return Math.max(0, Math.min(PAGE_SIZE, items.size() - from));
    }

    @Override
    public Object getItem(int position) {
        return items.get(page * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        return page * PAGE_SIZE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        Object item = getItem(position);
        String text;
        if (item instanceof User) {
            User u = (User) item;
            text = !TextUtils.isEmpty(u.getMemoName()) ? u.getMemoName() : u.getUsername();
        } else {
            text = ContactSelectManager.nameOf(item);
        }
        view.setText(text);
        return view;
    }
}
