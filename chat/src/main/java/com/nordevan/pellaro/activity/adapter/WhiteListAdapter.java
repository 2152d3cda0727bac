/*
 * Keeps a list of user codes and shows each as a row with an avatar, a name and a delete label.
 * The name and avatar are looked up in the local database at bind time, falling back to the code
 * when no user is found. A tap on delete only reports the code and position to the listener.
 * removeUser then takes the code out and redraws. setData and clear change the list without
 * notifying it.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The do-not-disturb white list: one row per user code (avatar, name, remove button).
 */
public class WhiteListAdapter extends BaseAdapter {

    public interface OnWhiteUserDeleteListener {
        void onDeleteWhiteUser(String userCode, int position);
    }

    private final Context context;
    private final List<String> userCodes = new ArrayList<>();
    private OnWhiteUserDeleteListener listener;

    public WhiteListAdapter(Context context) {
        this.context = context;
    }

    public void setOnWhiteUserDeleteListener(OnWhiteUserDeleteListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> codes) {
        // Replaces the list rather than appending to it; null leaves the list empty.
        userCodes.clear();
        if (codes != null) {
            userCodes.addAll(codes);
        }
    }

    public void clear() {
        userCodes.clear();
    }

    /**
     * Removes every entry equal to the code, so duplicates go together. A null argument matches
     * nothing. The redraw happens even when nothing was removed.
     */
    public void removeUser(String userCode) {
        Iterator<String> it = userCodes.iterator();
        while (it.hasNext()) {
            String code = it.next();
            if (code != null && code.equals(userCode)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /** The listed codes (a copy). */
    public List<String> getUserCodes() {
        // Because this is a copy, callers cannot change the adapter's list through it.
        return new ArrayList<>(userCodes);
    }

    @Override
    public int getCount() {
        return userCodes.size();
    }

    @Override
    public String getItem(int position) {
        return userCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is stored as the row's tag, so recycled rows skip building views and finding
     * children.
     */
    private static class Holder {
        ImageView avatar;
        TextView name;
        TextView remove;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // dp is converted to pixels by density and truncated, e.g. density 3.0 gives a padding
            // of 36 px and an avatar of 120 px.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.avatar = new ImageView(context);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setPadding(pad, 0, pad, 0);
            // Zero width with weight 1 lets the name take the space left between the avatar and
            // the delete label.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            holder.remove = new TextView(context);
            holder.remove.setText(R.string.delete);
            row.addView(holder.remove);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final String code = getItem(position);
        User user = null;
        // Any failure of the lookup is treated like a missing user, so the row still shows the
        // code.
        try {
            user = DatabaseManager.queryById(User.class, code);
        } catch (Exception ignored) {
        }
        String name = user == null ? code : user.getShowName();
        holder.name.setText(name);
        // When no user is found the avatar URL is null and the name is the code, so the default
        // avatar resource for that code applies.
        AvatarLoader.loadAvatar(context, holder.avatar, user == null ? null : user.getAvatar(), name,
                AvatarLoader.getDefaultAvatarRes(context, code));
        // The listener is set again on each bind so that it carries this row's current code and
        // position.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteWhiteUser(code, position);
                }
            }
        });
        return convertView;
    }
}
