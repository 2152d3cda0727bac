/*
 * Feeds a RecyclerView with one text cell per colour filter, showing its icon above its name.
 * setData replaces the items and the marked position together. setSelectedPosition only stores a
 * new mark, so callers follow it with refresh to redraw. Clicks go to the registered
 * ColorFilterClickListener, which decides what to select.
 */
package com.tordenor.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordenor.colorfilter.ColorFilterTypeEnum;

import java.util.ArrayList;
import java.util.List;

/** The row of colour filters in the page editor; the chosen one is marked. */
public class ColorFilterAdapter extends RecyclerView.Adapter<ColorFilterAdapter.Holder> {

    public static class ColorFilterItem {
        private final String name;
        private final int iconRes;
        private final ColorFilterTypeEnum type;

        public ColorFilterItem(String name, int iconRes, ColorFilterTypeEnum type) {
            this.name = name;
            this.iconRes = iconRes;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public ColorFilterTypeEnum getType() {
            return type;
        }

        /** The filter's stored name (ColorFilterTypeEnum colour type). */
        public String getColorType() {
            // Null when the item has no filter type.
            return type == null ? null : type.getColorType();
        }
    }

    public interface ColorFilterClickListener {
        void onItemClick(View v, ColorFilterItem item, int position);
    }

    /**
     * The TextView is itself the item view; there are no child views.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    private final Context context;
    private final List<ColorFilterItem> items = new ArrayList<>();
    /**
     * Index into items of the marked filter; there is no range check, so an index outside the list
     * marks nothing.
     */
    private int selectedPosition;
    private ColorFilterClickListener listener;

    public ColorFilterAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ColorFilterItem> list, int selected) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ColorFilterClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not redraw; call refresh after it.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        // Ten density-independent pixels; for example, density 2 gives 20 px of padding and 10 px
        // between icon and text.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setCompoundDrawablePadding(pad / 2);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ColorFilterItem item = items.get(position);
        holder.name.setText(item.getName());
        // Puts the icon on top, the second of the left, top, right and bottom slots.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
        // The marked cell's name is drawn blue, and every other one white.
        holder.name.setTextColor(position == selectedPosition ? Color.rgb(0x1E, 0x88, 0xE5) : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the position at click time, which may differ from
                    // the bound position after the list changes; it can be
                    // RecyclerView.NO_POSITION while the item is being removed.
                    listener.onItemClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
