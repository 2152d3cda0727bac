package com.weldefen.vp.home.logged;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.nordevan.pellaro.view.calendargroup.GroupRecyclerView;

/**
 * Draws the day header above the first meeting of each day (the adapter is a
 * {@link GroupRecyclerView.GroupProvider}).
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headerHeight = -1;

    public GroupItemDecoration() {
        background.setColor(Color.parseColor("#F5F5F5"));
        text.setColor(Color.parseColor("#999999"));
    }

    private void measure(View parent) {
        if (headerHeight < 0) {
            headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                    parent.getResources().getDisplayMetrics());
            text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                    parent.getResources().getDisplayMetrics()));
        }
    }

    private GroupRecyclerView.GroupProvider provider(RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter instanceof GroupRecyclerView.GroupProvider ? (GroupRecyclerView.GroupProvider) adapter : null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        measure(parent);
        GroupRecyclerView.GroupProvider p = provider(parent);
        int position = parent.getChildAdapterPosition(view);
        if (p != null && position != RecyclerView.NO_POSITION && p.isGroupStart(position)) {
            outRect.top = headerHeight;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        GroupRecyclerView.GroupProvider p = provider(parent);
        if (p == null) {
            return;
        }
        measure(parent);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        float padding = headerHeight / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !p.isGroupStart(position)) {
                continue;
            }
            int bottom = child.getTop();
            int top = bottom - headerHeight;
            c.drawRect(left, top, right, bottom, background);
            String title = p.getGroupTitle(position);
            if (title != null) {
                Paint.FontMetrics fm = text.getFontMetrics();
                float baseline = top + headerHeight / 2f - (fm.ascent + fm.descent) / 2f;
                c.drawText(title, left + padding, baseline, text);
            }
        }
    }
}
