package com.nordevan.pellaro.activity.adapter.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordevan.pellaro.model.setting.SysBackGround;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of system chat backgrounds; the selected one carries a check mark.
 */
public class SysBackGroundAdapter extends BaseAdapter {

    public interface OnBackGroundClickListener {
        void onBackGroundClick(SysBackGround sysBackGround, int position);
    }

    private final Context context;
    private List<SysBackGround> data = new ArrayList<>();
    private OnBackGroundClickListener listener;

    public SysBackGroundAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the given list itself, so selection changes show after notifyDataSetChanged. */
    public void setData(List<SysBackGround> list) {
        data = list == null ? new ArrayList<SysBackGround>() : list;
    }

    public void setOnBackGroundClickListener(OnBackGroundClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SysBackGround getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout cell;
        TextView check;
        if (convertView == null) {
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            check = new TextView(context);
            check.setText("\u2713");
            check.setTextColor(Color.WHITE);
            check.setShadowLayer(2f, 0f, 0f, Color.BLACK);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            cell.setTag(check);
        } else {
            cell = (FrameLayout) convertView;
            check = (TextView) cell.getTag();
        }
        final SysBackGround bg = getItem(position);
        cell.setBackgroundResource(bg.getResId());
        check.setVisibility(bg.isSelected() ? View.VISIBLE : View.GONE);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackGroundClick(bg, position);
                }
            }
        });
        return cell;
    }
}
