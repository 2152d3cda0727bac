/*
 * Slices one page out of the given item list at construction, keeps only that slice, and binds
 * each entry to a reusable cell with an icon above its name. The slice is fixed, so later changes
 * to the source list are not seen. The page index given at construction is passed back with every
 * click, so the listener knows which page was tapped.
 */
package com.nordevan.pellaro.view.functionmenuview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.view.functionmenuview.bean.FunctionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (eight entries, four columns) of the function menu grid; in filter mode only the
 * favourites are listed.
 */
public class FunctionMenuGridAdapter extends BaseAdapter {

    public static final int PAGE_SIZE = 8;

    /** Told when an entry of the grid is tapped. */
    public interface GridItemClickListener {
        void onFunctionItemClick(View view, int currentPage, FunctionMenuItem functionMenuItem);
    }

    private final Context context;
    private final List<FunctionMenuItem> pageItems = new ArrayList<>();
    private final int page;
    private GridItemClickListener listener;

    public FunctionMenuGridAdapter(Context context, List<FunctionMenuItem> items, int page, boolean filterMode) {
        this.context = context;
        this.page = page;
        if (items != null) {
            // Page p covers source indexes p*8 to p*8+7, capped at the list size: with 10 items,
            // page 1 gets 8 and 9 and page 2 gets none.
            int from = page * PAGE_SIZE;
            for (int i = from; i < Math.min(items.size(), from + PAGE_SIZE); i++) {
                FunctionMenuItem item = items.get(i);
                // Filtering happens inside the page's slice, so a page can hold fewer than eight
                // entries, and favourites are not moved up from later pages.
                if (!filterMode || item.isFavorite()) {
                    pageItems.add(item);
                }
            }
        }
    }

    public void setItemClickListener(GridItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pageItems.size();
    }

    @Override
    public FunctionMenuItem getItem(int position) {
        return pageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        ImageView icon;
        TextView name;
        // A recycled cell is read by child index, icon at 0 and name at 1, the order in which new
        // cells are built below.
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
            icon = (ImageView) cell.getChildAt(0);
            name = (TextView) cell.getChildAt(1);
        } else {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            cell.setPadding(pad, pad, pad, pad);
            icon = new ImageView(context);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
            cell.addView(icon, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.parseColor("#666666"));
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        final FunctionMenuItem item = pageItems.get(position);
        if (item.getIconRes() != 0) {
            icon.setImageResource(item.getIconRes());
        } else {
            // Cleared explicitly so a recycled cell does not keep the previous entry's icon.
            icon.setImageDrawable(null);
        }
        name.setText(item.getName());
        // Set again on every bind, so the listener gets this position's item and not the one the
        // recycled cell showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFunctionItemClick(v, page, item);
                }
            }
        });
        return cell;
    }
}
