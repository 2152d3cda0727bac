package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.MyStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The status list: tapping a row selects that status; in edit mode the own statuses (type 1) show
 * a delete button instead.
 */
public class MyStatusAdapter extends BaseAdapter {

    public interface OnStatusEditListener {
        void onSelect(String id, String content);

        void onDelete(String id);
    }

    private final Context context;
    private List<MyStatus> statusList = new ArrayList<>();
    private boolean editMode;
    private OnStatusEditListener listener;

    public MyStatusAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the given list itself, so changes to its items show after notifyDataSetChanged. */
    public void setData(List<MyStatus> list) {
        statusList = list == null ? new ArrayList<MyStatus>() : list;
        notifyDataSetChanged();
    }

    public void setOnStatusEditListener(OnStatusEditListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public MyStatus getItem(int position) {
        return statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        TextView content;
        TextView action;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.content = new TextView(context);
            row.addView(holder.content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            holder.action = new TextView(context);
            row.addView(holder.action);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MyStatus status = getItem(position);
        holder.content.setText(status.getContent());
        boolean deletable = editMode && status.getType() == 1;
        if (deletable) {
            holder.action.setText(R.string.delete);
            holder.action.setVisibility(View.VISIBLE);
        } else if (status.getIs_selected() == 1) {
            holder.action.setText("\u2713");
            holder.action.setVisibility(View.VISIBLE);
        } else {
            holder.action.setVisibility(View.GONE);
        }
        holder.action.setOnClickListener(deletable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(status.getId());
                }
            }
        } : null);
        holder.action.setClickable(deletable);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !editMode) {
                    listener.onSelect(status.getId(), status.getContent());
                }
            }
        });
        return convertView;
    }
}
